package intranet;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.function.BooleanSupplier;

/**
 * Drives the app as its user and host would: the device's ID, the start slides, and the main
 * looper while the app's own threads work.
 */
public class AppTestSupport
{
    public static void setDeviceId(String id)
    {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    /**
     * Runs the main looper until the condition holds; fails after the given seconds.
     */
    public static void waitUntil(BooleanSupplier condition, int seconds)
    {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true)
        {
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("Timed out after " + seconds + " s");
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    public static void runFor(int millis)
    {
        long end = System.currentTimeMillis() + millis;
        waitUntil(() -> System.currentTimeMillis() > end, millis / 1000 + 5);
    }

    /**
     * Starts StartPage, gives the name on the slides when the app asks for it, and opens the
     * MainActivity that the start page starts.
     */
    public static MainActivity startApp(String name)
    {
        StartPage start = Robolectric.buildActivity(StartPage.class).setup().get();
        waitUntil(() -> start.findViewById(R.id.StartPage_WelcomeSlide).getVisibility() == View.VISIBLE
                || Shadows.shadowOf(start).peekNextStartedActivity() != null, 15);
        if (start.findViewById(R.id.StartPage_WelcomeSlide).getVisibility() == View.VISIBLE)
        {
            start.findViewById(R.id.StartPage_WelcomeSlide_NextButton).performClick();
            ((EditText)start.findViewById(R.id.StartPage_NameSlide_NameText)).setText(name);
            start.findViewById(R.id.StartPage_NameSlide_NextButton).performClick();
        }
        waitUntil(() -> Shadows.shadowOf(start).peekNextStartedActivity() != null, 10);
        Intent intent = Shadows.shadowOf(start).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }
}

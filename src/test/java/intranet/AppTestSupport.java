package intranet;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;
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

    /**
     * Makes this copy its own peer: its ID becomes a contact of its own, apart from the local
     * profile, so what it learns of that contact comes back over the network from its own server.
     */
    public static void actAsOwnPeer()
    {
        ApplicationCore.getInstance().getContacts().remove(AppData.getLocalID());
    }

    /**
     * Sends this copy's ID to its own UDP port, as a peer's broadcast would arrive.
     */
    public static void hearSelf()
    {
        ApplicationCore.getInstance().getNetwork().networkNode.broadcast("127.0.0.1", AppDataFile.GetBytes(AppData.getLocalID()), 0);
    }

    public static UserProfile peer()
    {
        return ApplicationCore.getInstance().getContacts().get(AppData.getLocalID());
    }

    /**
     * Makes this copy its own peer and waits until its name (request -1) and tiles (request -5)
     * have come back.
     */
    public static UserProfile meetSelf()
    {
        actAsOwnPeer();
        hearSelf();
        waitUntil(() -> peer() != null && AppData.getLocalProfile().getName().equals(peer().getName()) && peer().isChatEnabled() && peer().isFileEnabled(), 10);
        return peer();
    }

    /**
     * Texts of the shown text views under the view, in layout order.
     */
    public static List<String> visibleTexts(View view)
    {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE)
            return texts;
        if (view instanceof TextView)
            texts.add(((TextView)view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
                texts.addAll(visibleTexts(((ViewGroup)view).getChildAt(i)));
        return texts;
    }

    /**
     * Whether a message's footer shows the time it was delivered, as HH:mm.
     */
    public static boolean showsTime(View message)
    {
        return visibleTexts(message).stream().anyMatch(t -> t.matches("\\d\\d:\\d\\d"));
    }

    /**
     * The shown text view under root with the given text.
     */
    public static View withText(View root, String text)
    {
        if (root.getVisibility() != View.VISIBLE)
            return null;
        if (root instanceof TextView && ((TextView)root).getText().toString().equals(text))
            return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup)root).getChildCount(); i++)
            {
                View found = withText(((ViewGroup)root).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * The child of parent that shows the given text, such as a row of a list.
     */
    public static View childWithText(View parent, String text)
    {
        for (int i = 0; i < ((ViewGroup)parent).getChildCount(); i++)
            if (visibleTexts(((ViewGroup)parent).getChildAt(i)).contains(text))
                return ((ViewGroup)parent).getChildAt(i);
        return null;
    }

    /**
     * Clicks the shown command of the app bar with the given label.
     */
    public static void command(MainActivity main, String label)
    {
        ViewGroup bar = main.findViewById(R.id.CommandBar);
        for (int i = 0; i < bar.getChildCount(); i++)
        {
            ViewGroup button = (ViewGroup)bar.getChildAt(i);
            if (button.getVisibility() == View.VISIBLE && ((TextView)button.getChildAt(1)).getText().toString().equals(label))
            {
                button.performClick();
                return;
            }
        }
        throw new AssertionError("No command " + label);
    }
}

/*
 * Walks through a first start. The splash gives way to the welcome slide, and the name slide shows
 * its next button only while the name is not empty. Finishing starts MainActivity on the local
 * profile with the typed name. Robolectric only records the started intent, so the test builds
 * MainActivity from that intent itself.
 */
package intranet;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class StartPageTest
{
    @Test
    public void firstStartAsksTheNameThenShowsTheLocalProfile()
    {
        AppTestSupport.setDeviceId("first-start-device");
        StartPage start = Robolectric.buildActivity(StartPage.class).setup().get();
        View welcome = start.findViewById(R.id.StartPage_WelcomeSlide);
        // The welcome slide appears asynchronously, after the splash image is hidden.
        AppTestSupport.waitUntil(() -> welcome.getVisibility() == View.VISIBLE, 10);
        assertEquals(View.GONE, start.findViewById(R.id.SplashImage).getVisibility());

        start.findViewById(R.id.StartPage_WelcomeSlide_NextButton).performClick();
        View next = start.findViewById(R.id.StartPage_NameSlide_NextButton);
        assertEquals(View.VISIBLE, start.findViewById(R.id.StartPage_NameSlide).getVisibility());
        // The next button is hidden until a name is typed, shown once text is entered, and hidden
        // again when the field is cleared.
        assertEquals(View.GONE, next.getVisibility());
        EditText name = start.findViewById(R.id.StartPage_NameSlide_NameText);
        name.setText("Ada");
        assertEquals(View.VISIBLE, next.getVisibility());
        name.setText("");
        assertEquals(View.GONE, next.getVisibility());
        name.setText("Ada");
        next.performClick();

        // Starting MainActivity is asynchronous, so the test waits for the intent to be recorded
        // before taking it.
        AppTestSupport.waitUntil(() -> Shadows.shadowOf(start).peekNextStartedActivity() != null, 10);
        // Building MainActivity from the recorded intent stands in for the launch that Robolectric
        // does not perform.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Shadows.shadowOf(start).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ProfilePage).getVisibility());
        assertEquals("Ada", ((EditText)main.findViewById(R.id.ProfilePage_DisplayName)).getText().toString());
        // The typed name is both shown on the profile page and saved to the local profile.
        assertEquals("Ada", AppData.getLocalProfile().getName());
    }
}

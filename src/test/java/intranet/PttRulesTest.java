/*
 * Checks the rules of the push-to-talk page. Tuning a contact and toggling it drive the three
 * counters, and tapping a tuned row opens that contact's profile. The recorder is released on a
 * cancelled touch or on power-off, and a press while powered off records nothing. select toggles
 * whether a contact is tuned, and counts packs the counters into one string. microphone uses
 * reflection on the page's recorder field to read the shadow recorder's state.
 */
package intranet;

import static org.junit.Assert.assertEquals;

import android.media.MediaRecorder;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PttRulesTest
{
    /**
     * Joins the tuned, speak-to and listen-from counts, so "101" means one tuned contact, speaking
     * to none and listening to one.
     */
    static String counts(MainActivity main)
    {
        return PttTest.text(main, R.id.PttPage_TunedDevicesCount) + PttTest.text(main, R.id.PttPage_SpeakToCount) + PttTest.text(main, R.id.PttPage_ListenFromCount);
    }

    /**
     * Each call toggles whether the named contact is tuned: the first call tunes it and a second
     * call untunes it.
     */
    static void select(MainActivity main, String name)
    {
        AppTestSupport.command(main, "edit");
        AppTestSupport.command(main, "select");
        AppTestSupport.childWithText(main.findViewById(R.id.PttPage_RecipientSelectorItems), name).performClick();
        AppTestSupport.command(main, "done");
    }

    /**
     * The state of the push-to-talk page's recorder, or -1 before it has one.
     */
    static int microphone()
    {
        try
        {
            // Depends on the private field names pttPage and CaptureMedia; renaming either turns
            // every call into an AssertionError.
            Field page = ApplicationUI.class.getDeclaredField("pttPage");
            page.setAccessible(true);
            Field recorder = page.getType().getDeclaredField("CaptureMedia");
            recorder.setAccessible(true);
            MediaRecorder current = (MediaRecorder)recorder.get(page.get(ApplicationUI.getInstance()));
            // Null means the page has not created a recorder yet.
            return current == null ? -1 : Shadows.shadowOf(current).getState();
        }
        catch (ReflectiveOperationException e)
        {
            throw new AssertionError(e);
        }
    }

    static void press(View button, int action)
    {
        // The event's downTime, eventTime, coordinates and meta state are all 0; only the action
        // matters to the handlers under test.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    @Test
    public void countsFollowTheTunedContactsAndNothingIsRecordedWhileOff()
    {
        AppTestSupport.setDeviceId("ptt-rules-device");
        MainActivity main = AppTestSupport.startApp("Ida");
        AppTestSupport.meetSelf();
        MainActivityTest.navigate(main, "Push to talk (new)");
        ((Switch)main.findViewById(R.id.PttPage_PowerSwitch)).setChecked(true);
        // Turning the power switch on must bring the status to "Ready" before any contact is
        // selected.
        assertEquals("Ready", PttTest.text(main, R.id.PttPage_StatusText));

        select(main, "Ida");
        assertEquals(true, AppTestSupport.peer().isPttTuned());
        ViewGroup tuned = main.findViewById(R.id.PttPage_TunedDevices);
        ((ViewGroup)tuned.getChildAt(0)).getChildAt(1).performClick();
        // Child 1 of the first tuned row was tapped before this, turning off speaking to that
        // contact, which is why the speak-to count reads 0.
        AppTestSupport.command(main, "save");
        assertEquals("101", counts(main));
        assertEquals(View.GONE, main.findViewById(R.id.PttPage_EditorContent).getVisibility());

        // Tapping a tuned contact's name shows its profile.
        press(tuned.getChildAt(0), MotionEvent.ACTION_DOWN);
        press(tuned.getChildAt(0), MotionEvent.ACTION_UP);
        AppTestSupport.waitUntil(() -> main.findViewById(R.id.ProfilePage).getVisibility() == View.VISIBLE, 5);
        assertEquals("Ida", PttTest.text(main, R.id.ProfilePage_DisplayName));
        MainActivityTest.navigate(main, "Push to talk (new)");

        select(main, "Ida");
        assertEquals(false, AppTestSupport.peer().isPttTuned());
        // With the only contact untuned, all three counts drop to 0.
        assertEquals("000", counts(main));

        // A cancelled hold, and a power-off while holding, let the microphone go.
        View button = main.findViewById(R.id.PttPage_RecordButtonBackground);
        press(button, MotionEvent.ACTION_DOWN);
        AppTestSupport.waitUntil(() -> microphone() == ShadowMediaRecorder.STATE_RECORDING, 5);
        // A cancelled touch must release the recorder, just as lifting the finger does.
        press(button, MotionEvent.ACTION_CANCEL);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, microphone());
        // Waits for "Ready" again so the next press starts a new recording instead of landing
        // mid-reset.
        AppTestSupport.waitUntil(() -> PttTest.text(main, R.id.PttPage_StatusText).equals("Ready"), 5);
        press(button, MotionEvent.ACTION_DOWN);
        AppTestSupport.waitUntil(() -> microphone() == ShadowMediaRecorder.STATE_RECORDING, 5);
        ((Switch)main.findViewById(R.id.PttPage_PowerSwitch)).setChecked(false);
        // Switching power off during a hold must release the microphone at once.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, microphone());

        // A full press while powered off leaves the status at "Powered off" and the speak-to count
        // hidden.
        press(button, MotionEvent.ACTION_DOWN);
        press(button, MotionEvent.ACTION_UP);
        assertEquals("Powered off", PttTest.text(main, R.id.PttPage_StatusText));
        assertEquals(View.GONE, main.findViewById(R.id.PttPage_SpeakToCount).getVisibility());
    }
}

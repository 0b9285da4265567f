package intranet;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PttRulesTest
{
    static String counts(MainActivity main)
    {
        return PttTest.text(main, R.id.PttPage_TunedDevicesCount) + PttTest.text(main, R.id.PttPage_SpeakToCount) + PttTest.text(main, R.id.PttPage_ListenFromCount);
    }

    static void select(MainActivity main, String name)
    {
        AppTestSupport.command(main, "edit");
        AppTestSupport.command(main, "select");
        AppTestSupport.childWithText(main.findViewById(R.id.PttPage_RecipientSelectorItems), name).performClick();
        AppTestSupport.command(main, "done");
    }

    @Test
    public void countsFollowTheTunedContactsAndNothingIsRecordedWhileOff()
    {
        AppTestSupport.setDeviceId("ptt-rules-device");
        MainActivity main = AppTestSupport.startApp("Ida");
        AppTestSupport.meetSelf();
        MainActivityTest.navigate(main, "Push to talk (new)");
        ((Switch)main.findViewById(R.id.PttPage_PowerSwitch)).setChecked(true);
        assertEquals("Ready", PttTest.text(main, R.id.PttPage_StatusText));

        select(main, "Ida");
        assertEquals(true, AppTestSupport.peer().isPttTuned());
        ViewGroup tuned = main.findViewById(R.id.PttPage_TunedDevices);
        ((ViewGroup)tuned.getChildAt(0)).getChildAt(1).performClick();
        AppTestSupport.command(main, "save");
        assertEquals("101", counts(main));
        assertEquals(View.GONE, main.findViewById(R.id.PttPage_EditorContent).getVisibility());

        select(main, "Ida");
        assertEquals(false, AppTestSupport.peer().isPttTuned());
        assertEquals("000", counts(main));

        ((Switch)main.findViewById(R.id.PttPage_PowerSwitch)).setChecked(false);
        View button = main.findViewById(R.id.PttPage_RecordButtonBackground);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals("Powered off", PttTest.text(main, R.id.PttPage_StatusText));
        assertEquals(View.GONE, main.findViewById(R.id.PttPage_SpeakToCount).getVisibility());
    }
}

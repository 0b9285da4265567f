/*
 * Fills each of the three saved files with the same short byte run and starts the app. The test
 * checks that the local ID, profile and settings fall back: the ID comes from the device, the name
 * is empty, the picture is 128 px wide, and files and asking are both enabled.
 */
package intranet;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DamagedDataTest
{
    @Test
    public void damagedFilesFallBackToDefaultsAndTheDeviceId() throws Exception
    {
        AppTestSupport.setDeviceId("damaged-device");
        for (String file : new String[] {"AppIDConstant.cof", "AppSettings.cof", "CurrentProfile.cof"})
            try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput(file, Context.MODE_PRIVATE))
            {
                out.write(new byte[] {0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 7});
            }

        StartPage start = Robolectric.buildActivity(StartPage.class).setup().get();
        // The welcome slide appears because the fallback profile has no name, so the app asks for
        // one.
        AppTestSupport.waitUntil(() -> start.findViewById(R.id.StartPage_WelcomeSlide).getVisibility() == View.VISIBLE, 10);
        // The ID comes from the device setting written above, not from the damaged file.
        assertEquals("damaged-device", AppData.getLocalID());
        assertEquals("", AppData.getLocalProfile().getName());
        assertEquals(true, AppData.getLocalProfile().isFileEnabled());
        assertEquals(128, AppData.getLocalProfile().getPicture().getWidth());
        assertEquals(true, AppData.isAskFilesEnabled());
    }
}

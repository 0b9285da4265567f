/*
 * Writes the three saved files as a returning install would have them, then starts the app. The
 * test checks that the saved data wins over the device ID and that both start slides are skipped,
 * so the app goes straight on to MainActivity.
 */
package intranet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class LaterStartTest
{
    /**
     * Builds a one-column table in which row i holds rows[i], and saves it as the app's private
     * file of that name.
     */
    static void save(String file, byte[]... rows) throws Exception
    {
        AppDataFile table = new AppDataFile();
        table.createTable(rows.length, 1);
        for (int i = 0; i < rows.length; i++)
            table.setCellData(i, 0, rows[i]);
        table.save(RuntimeEnvironment.getApplication().openFileOutput(file, Context.MODE_PRIVATE));
    }

    @Test
    public void theSavedProfileSettingsAndIdLoadAndTheNameSlideIsSkipped() throws Exception
    {
        // The device ID differs from the saved one, so the local-ID check shows which source won.
        AppTestSupport.setDeviceId("a-new-device-id");
        save("AppIDConstant.cof", AppDataFile.GetBytes("saved-id"));
        save("AppSettings.cof", new byte[] {0}, new byte[] {1});
        // The profile rows are, in order, the name, the status message, the picture, the
        // background colour, and a last byte row.
        save("CurrentProfile.cof", AppDataFile.GetBytes("Kim"), AppDataFile.GetBytes("Back again"),
                AppDataFile.GetBytes(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)), AppDataFile.GetBytes(Color.RED), new byte[] {1, 0, 1});

        StartPage start = Robolectric.buildActivity(StartPage.class).setup().get();
        // No clicks are made, so the next activity can only have been started by the start page
        // itself.
        AppTestSupport.waitUntil(() -> Shadows.shadowOf(start).peekNextStartedActivity() != null, 10);
        assertEquals(View.GONE, start.findViewById(R.id.StartPage_WelcomeSlide).getVisibility());
        assertEquals(View.GONE, start.findViewById(R.id.StartPage_NameSlide).getVisibility());
        // MainActivity is opened with the exact intent the start page sent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Shadows.shadowOf(start).getNextStartedActivity()).setup().get();

        assertEquals("Kim", ((EditText)main.findViewById(R.id.ProfilePage_DisplayName)).getText().toString());
        assertEquals("Back again", ((EditText)main.findViewById(R.id.ProfilePage_Message)).getText().toString());
        assertEquals("saved-id", AppData.getLocalID());
        assertEquals(Color.RED, AppData.getLocalProfile().getBackground());
        assertEquals(8, AppData.getLocalProfile().getPicture().getWidth());
        assertFalse(AppData.getLocalProfile().isFileEnabled());
        assertFalse(AppData.isAskFilesEnabled());
        // A setting with no row of its own in the saved file still reads as enabled.
        assertEquals(true, AppData.isNotificationsSoundsEnabled());
    }
}

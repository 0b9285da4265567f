/*
 * Toggles permission, notification and file settings and checks three things for each: the status
 * label, the byte stored in CurrentProfile.cof or AppSettings.cof, and how a peer sees the result.
 * saved reads one byte from one row of a saved table and returns -1 on any failure, so polling
 * treats a missing or half-written file as not saved yet. The order matters: files is turned off
 * and back on before the ask setting is tapped. The final tile check depends on chat and push to
 * talk still being off.
 */
package intranet;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
    static String label(MainActivity main, int id)
    {
        return ((TextView)main.findViewById(id)).getText().toString();
    }

    /**
     * Returns byte index of row's first cell, so row 4 index 2 is the third byte of the permission
     * flags.
     */
    static byte saved(MainActivity main, String file, int row, int index)
    {
        AppDataFile table = new AppDataFile();
        try
        {
            // Any exception, such as a missing file or a short row, becomes -1 instead of failing
            // the test.
            table.loadAll(main.openFileInput(file));
            return table.getBytes(row, 0)[index];
        }
        catch (Exception e)
        {
            return -1;
        }
    }

    @Test
    public void rowsToggleTheirLabelsAndSavedValuesAndPeersSeeThem()
    {
        AppTestSupport.setDeviceId("settings-device");
        MainActivity main = AppTestSupport.startApp("Max");
        AppTestSupport.meetSelf();
        MainActivityTest.navigate(main, "Settings");
        main.findViewById(R.id.SettingsPage_PermissionsSettingsCategoryUI).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.SettingsPage_Permissions).getVisibility());

        // Turning chat off changes its label and clears byte 0 of row 4 in CurrentProfile.cof; the
        // save is asynchronous, hence the polling.
        main.findViewById(R.id.SettingsPage_PermissionsSettingsChat).performClick();
        assertEquals("Others can't send you messages", label(main, R.id.SettingsPage_PermissionsSettingsChat_StatusLabel));
        AppTestSupport.waitUntil(() -> saved(main, "CurrentProfile.cof", 4, 0) == 0, 10);
        main.findViewById(R.id.SettingsPage_PermissionsSettingsPtt).performClick();
        assertEquals("Others can't talk to you", label(main, R.id.SettingsPage_PermissionsSettingsPtt_StatusLabel));
        AppTestSupport.waitUntil(() -> saved(main, "CurrentProfile.cof", 4, 2) == 0, 10);

        // With files off, the ask setting reads "Disabled" and tapping it changes neither its
        // label nor isAskFilesEnabled.
        main.findViewById(R.id.SettingsPage_PermissionsSettingsFiles).performClick();
        assertEquals("Others can't send you files", label(main, R.id.SettingsPage_PermissionsSettingsFiles_StatusLabel));
        assertEquals("Disabled", label(main, R.id.SettingsPage_PermissionsSettingsAskFiles_StatusLabel));
        main.findViewById(R.id.SettingsPage_PermissionsSettingsAskFiles).performClick();
        assertEquals("Disabled", label(main, R.id.SettingsPage_PermissionsSettingsAskFiles_StatusLabel));
        assertEquals(true, AppData.isAskFilesEnabled());
        // Turning files back on shows the ask label again; one tap then switches to receiving
        // without asking and stores 0 in AppSettings.cof row 0.
        main.findViewById(R.id.SettingsPage_PermissionsSettingsFiles).performClick();
        assertEquals("Ask before receiving files", label(main, R.id.SettingsPage_PermissionsSettingsAskFiles_StatusLabel));
        main.findViewById(R.id.SettingsPage_PermissionsSettingsAskFiles).performClick();
        assertEquals("Receive files without asking", label(main, R.id.SettingsPage_PermissionsSettingsAskFiles_StatusLabel));
        assertEquals(0, saved(main, "AppSettings.cof", 0, 0));

        // Opening the notifications category hides the permissions category.
        main.findViewById(R.id.SettingsPage_NotificationsSettingsCategoryUI).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.SettingsPage_Permissions).getVisibility());
        main.findViewById(R.id.SettingsPage_NotificationsSettingsSounds).performClick();
        assertEquals("Notification sounds off", label(main, R.id.SettingsPage_NotificationsSettingsSounds_StatusLabel));
        // Turning sounds off stores 0 in byte 0 of AppSettings.cof row 1.
        assertEquals(0, saved(main, "AppSettings.cof", 1, 0));

        main.findViewById(R.id.SettingsPage_FilesSettingsCategoryUI).performClick();
        assertEquals(AppData.getReceivedFilesFolder().getPath(), label(main, R.id.SettingsPage_FilesSettingsReceivedFolder_PathLabel));
        main.findViewById(R.id.SettingsPage_FilesSettingsReceivedFolder).performClick();
        // Tapping the folder row opens a "Not Supported" dialog instead of letting a folder be
        // picked.
        assertEquals("Not Supported", Shadows.shadowOf((AlertDialog)ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // After the back press the files category is hidden.
        main.onBackPressed();
        assertEquals(View.GONE, main.findViewById(R.id.SettingsPage_Files).getVisibility());

        // The peer's tiles follow the changed permissions.
        AppTestSupport.hearSelf();
        AppTestSupport.waitUntil(() -> AppTestSupport.childWithText(main.findViewById(R.id.ContactsPage_ItemPanel), "Max") != null, 10);
        main.findViewById(R.id.ContactsButton).performClick();
        AppTestSupport.childWithText(main.findViewById(R.id.ContactsPage_ItemPanel), "Max").performClick();
        ViewGroup tiles = main.findViewById(R.id.ProfilePage_TilesPanel);
        // Waits until the peer's chat flag has turned off, so the tile check sees the new
        // permissions.
        AppTestSupport.waitUntil(() -> !AppTestSupport.peer().isChatEnabled(), 10);
        // Tile 0 (chat) and tile 2 (push to talk) are hidden; tile 1 (files) is visible.
        assertEquals(View.GONE, tiles.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, tiles.getChildAt(1).getVisibility());
        assertEquals(View.GONE, tiles.getChildAt(2).getVisibility());
    }
}

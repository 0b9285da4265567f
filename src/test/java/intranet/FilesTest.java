/*
 * Sends files from the app to itself as its own peer and checks what lands in the received-files
 * folder. Files are picked through a faked system picker result, and the status line sums their
 * sizes. A confirmation dialog guards receiving unless asking is turned off. A clashing name gets
 * a number, and folder parts are dropped from names. A file that is gone at send time makes the
 * whole batch fail on both sides.
 */
package intranet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class FilesTest
{
    static File source(String name, int size) throws Exception
    {
        byte[] data = new byte[size];
        // Seeding the random generator with the size makes the content repeatable for each size.
        new Random(size).nextBytes(data);
        File file = new File(AppData.getIntranet().getCacheDir(), name);
        Files.write(file.toPath(), data);
        return file;
    }

    /**
     * Clicks "add", checks that it asked for GET_CONTENT, and answers with every picked Uri in one
     * ClipData, starting with the first one.
     */
    static void pick(MainActivity main, Uri... picked)
    {
        AppTestSupport.command(main, "add");
        Intent request = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        Intent result = new Intent();
        ClipData clip = ClipData.newRawUri("files", picked[0]);
        for (int i = 1; i < picked.length; i++)
            clip.addItem(new ClipData.Item(picked[i]));
        result.setClipData(clip);
        Shadows.shadowOf(main).receiveResult(request, Activity.RESULT_OK, result);
    }

    @Test
    public void pickedFilesArriveUnderTheirOwnNames() throws Exception
    {
        AppTestSupport.setDeviceId("files-device");
        MainActivity main = AppTestSupport.startApp("Gus");
        PickedFilesProvider.register();
        AppTestSupport.meetSelf();
        File folder = AppData.getReceivedFilesFolder();
        // A file already named photo.png means the incoming photo must be saved as "photo
        // (1).png".
        Files.write(new File(folder, "photo.png").toPath(), new byte[] {1});
        File big = source("big", 700 * 1024), small = source("small", 1536), extra = source("extra", 10);

        MainActivityTest.navigate(main, "Files");
        AppTestSupport.command(main, "new");
        AppTestSupport.childWithText(main.findViewById(R.id.FilesInboxPage_RecipientSelectorItems), "Gus").performClick();
        pick(main, PickedFilesProvider.add("photo.png", big), PickedFilesProvider.add("notes.txt", small), PickedFilesProvider.add("extra.bin", extra));
        TextView status = main.findViewById(R.id.FilesPage_StatusText);
        // 700 × 1024 + 1536 + 10 = 718346 bytes, and 718346 / 1024 ≈ 701.51 KB.
        assertEquals("3 files, 701.51 KB", status.getText().toString());
        ViewGroup selected = main.findViewById(R.id.FilesPage_SelectedFilesPanel);
        ((ViewGroup)AppTestSupport.childWithText(selected, "extra.bin")).getChildAt(2).performClick();
        assertEquals("2 files, 701.5 KB", status.getText().toString());
        AppTestSupport.command(main, "send");

        AppTestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10);
        AlertDialog dialog = (AlertDialog)ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Files Received", Shadows.shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ViewGroup thread = (ViewGroup)AppTestSupport.peer().getFilesThread();
        // Two entries appear, the sent batch and the received batch, and each counts as done once
        // its footer shows a time.
        AppTestSupport.waitUntil(() -> thread.getChildCount() == 2 && AppTestSupport.showsTime(thread.getChildAt(0)) && AppTestSupport.showsTime(thread.getChildAt(1)), 20);
        assertArrayEquals(Files.readAllBytes(big.toPath()), Files.readAllBytes(new File(folder, "photo (1).png").toPath()));
        assertArrayEquals(Files.readAllBytes(small.toPath()), Files.readAllBytes(new File(folder, "notes.txt").toPath()));
        assertTrue(AppTestSupport.visibleTexts(main.findViewById(R.id.FilesInboxPage_Content)).contains("2 file(s) received."));

        ((View)AppTestSupport.withText(thread.getChildAt(1), "notes.txt").getParent()).performClick();
        Intent view = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(new File(folder, "notes.txt").getPath(), view.getData().getPath());

        // Without asking, the files are taken at once; a name sent with folders keeps its last part.
        AppData.setIsAskFilesEnabled(false);
        // The reset lets the later null check see only dialogs raised in this round.
        ShadowAlertDialog.reset();
        pick(main, PickedFilesProvider.add("docs/report.txt", small));
        // Renews the peer's presence before sending, because a silent peer is dropped from the
        // contacts.
        AppTestSupport.hearSelf();
        AppTestSupport.command(main, "send");
        // This round adds two more entries, making four.
        AppTestSupport.waitUntil(() -> thread.getChildCount() == 4 && AppTestSupport.showsTime(thread.getChildAt(3)), 20);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertArrayEquals(Files.readAllBytes(small.toPath()), Files.readAllBytes(new File(folder, "report.txt").toPath()));

        // A file picked by its path gets its size from the file. One that is gone when it is sent
        // fails there, and the file after it is not sent in its place.
        File gone = source("gone.txt", 512);
        pick(main, Uri.fromFile(gone), PickedFilesProvider.add("after.txt", small));
        // The file-Uri pick takes its 512 bytes from the file itself; 512 + 1536 = 2048 bytes,
        // which is 2.0 KB.
        assertEquals("2 files, 2.0 KB", status.getText().toString());
        gone.delete();
        AppTestSupport.hearSelf();
        AppTestSupport.command(main, "send");
        // Both entries report both files as failed: once the first file fails, the second is not
        // sent in its place.
        AppTestSupport.waitUntil(() -> thread.getChildCount() == 6 && AppTestSupport.visibleTexts(thread.getChildAt(4)).contains("⚠ 0 Sent, 2 Failed")
                && AppTestSupport.visibleTexts(thread.getChildAt(5)).contains("⚠ 0 Received, 2 Failed"), 20);
        // Nothing is written under the missing file's name.
        assertFalse(new File(folder, "gone.txt").exists());
    }
}

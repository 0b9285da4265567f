/*
 * Checks that a clip recorded by holding the button reaches the tuned peer and plays there. It
 * also checks that clips are dropped while the contact's speaker box is off, and that a clip
 * arriving during playback waits for the current one to end. talk drives one hold: it writes the
 * clip bytes to record.ptt, releases the button, and the test then compares play.ptt with them.
 * Every MediaPlayer created is collected so the test can count playbacks and check which one is
 * playing.
 */
package intranet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PttTest
{
    /**
     * Also used by PttRulesTest to read status and counter labels.
     */
    static String text(MainActivity main, int id)
    {
        return ((TextView)main.findViewById(id)).getText().toString();
    }

    /**
     * Holds the record button while the microphone records the clip, then releases it.
     */
    static void talk(MainActivity main, byte[] clip) throws Exception
    {
        View button = main.findViewById(R.id.PttPage_RecordButtonBackground);
        // Waits for "Ready" so a press does not land while the previous clip is still sending.
        AppTestSupport.waitUntil(() -> text(main, R.id.PttPage_StatusText).equals("Ready"), 10);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals("Recording...", text(main, R.id.PttPage_StatusText));
        AppTestSupport.runFor(500);
        // The clip is written to record.ptt during the hold. The later comparison with play.ptt
        // shows that this file's bytes are what gets sent.
        Files.write(new File(main.getCacheDir(), "record.ptt").toPath(), clip);
        AppTestSupport.hearSelf();
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // Lifting the finger moves the status straight to "Sending...".
        assertEquals("Sending...", text(main, R.id.PttPage_StatusText));
    }

    @Test
    public void aHeldClipPlaysAtTheTunedPeerWithItsSpeakerOn() throws Exception
    {
        AppTestSupport.setDeviceId("ptt-device");
        MainActivity main = AppTestSupport.startApp("Hal");
        AppTestSupport.meetSelf();
        File play = new File(main.getCacheDir(), "play.ptt");
        // The shadow player treats play.ptt as 60000 ms long with no preparation delay, so the
        // first clip plays until the looper is idled for 60 seconds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(play.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Every player created is collected, so the number of playbacks can be counted.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        main.findViewById(R.id.ContactsButton).performClick();
        AppTestSupport.childWithText(main.findViewById(R.id.ContactsPage_ItemPanel), "Hal").performClick();
        ((View)AppTestSupport.withText(main.findViewById(R.id.ProfilePage_TilesPanel), "talk").getParent()).performClick();
        // Tapping the "talk" tile on Hal's profile opens the push-to-talk page with Hal already
        // tuned, speaking and listening, as the three "1" counts show.
        assertEquals(View.VISIBLE, main.findViewById(R.id.PttPage).getVisibility());
        ((Switch)main.findViewById(R.id.PttPage_PowerSwitch)).setChecked(true);
        assertEquals("1", text(main, R.id.PttPage_TunedDevicesCount));
        assertEquals("1", text(main, R.id.PttPage_SpeakToCount));
        assertEquals("1", text(main, R.id.PttPage_ListenFromCount));

        byte[] clip = {1, 2, 3, 4, 5};
        talk(main, clip);
        // Exactly one player must be playing, and play.ptt must hold the clip sent.
        AppTestSupport.waitUntil(() -> players.size() == 1 && players.get(0).isPlaying(), 10);
        assertArrayEquals(clip, Files.readAllBytes(play.toPath()));

        // With the contact's speaker box off, its clips are dropped.
        ViewGroup tuned = main.findViewById(R.id.PttPage_TunedDevices);
        ((ViewGroup)tuned.getChildAt(0)).getChildAt(2).performClick();
        // With the speaker box off, the {9, 9} clip creates no player and leaves play.ptt
        // unchanged.
        talk(main, new byte[] {9, 9});
        AppTestSupport.runFor(2000);
        assertEquals(1, players.size());
        assertArrayEquals(clip, Files.readAllBytes(play.toPath()));

        // With it on again, a clip that comes while the first still plays waits for its end.
        ((ViewGroup)tuned.getChildAt(0)).getChildAt(2).performClick();
        talk(main, new byte[] {6, 7});
        // The first clip's 60 s has not passed yet, so the {6, 7} clip must not have started a
        // second player.
        AppTestSupport.runFor(2000);
        assertEquals(1, players.size());
        // Idling the main looper for 60 s ends the first playback, and only then does the queued
        // clip start in a second player.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        AppTestSupport.waitUntil(() -> players.size() == 2 && players.get(1).isPlaying(), 10);
        assertArrayEquals(new byte[] {6, 7}, Files.readAllBytes(play.toPath()));
    }
}

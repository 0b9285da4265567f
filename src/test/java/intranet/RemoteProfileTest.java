/*
 * Has the app answer itself as a peer and checks that tapping that contact shows what its app
 * sends back: message, name, accent background, picture width and which tiles are visible. The
 * local profile is set up first, so those values come back in the remote answer. "refresh"
 * re-fetches the profile, and a later change to the message then appears.
 */
package intranet;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteProfileTest
{
    @Test
    public void tappingAContactShowsWhatItsAppAnswers()
    {
        AppTestSupport.setDeviceId("remote-profile-device");
        MainActivity main = AppTestSupport.startApp("Dana");
        // Set before the app acts as its own peer, so the answer it gives carries this message,
        // accent 4 and push to talk off.
        AppData.getLocalProfile().setMessage("Hello there");
        AppData.getLocalProfile().setBackground(AppData.getAccents()[4]);
        AppData.setIsPttEnabled(false);
        AppTestSupport.actAsOwnPeer();
        ViewGroup contacts = main.findViewById(R.id.ContactsPage_ItemPanel);
        AppTestSupport.hearSelf();
        // The contact only appears after the app hears itself, so the test waits for it before
        // tapping.
        AppTestSupport.waitUntil(() -> AppTestSupport.childWithText(contacts, "Dana") != null, 10);

        main.findViewById(R.id.ContactsButton).performClick();
        AppTestSupport.childWithText(contacts, "Dana").performClick();
        assertEquals(View.GONE, main.findViewById(R.id.ContactsPage).getVisibility());
        TextView message = main.findViewById(R.id.ProfilePage_Message);
        // The message arrives asynchronously after the profile page opens, so the test waits for
        // it.
        AppTestSupport.waitUntil(() -> message.getText().toString().equals("Hello there"), 10);
        assertEquals("Dana", ((TextView)main.findViewById(R.id.ProfilePage_DisplayName)).getText().toString());
        assertEquals(AppData.getAccents()[4], ((ColorDrawable)main.findViewById(R.id.ProfilePage_Background).getBackground()).getColor());
        // Only the width is compared, as a sign that the picture came across the network.
        assertEquals(AppData.getLocalProfile().getPicture().getWidth(), AppTestSupport.peer().getPicture().getWidth());
        ViewGroup tiles = main.findViewById(R.id.ProfilePage_TilesPanel);
        assertEquals(View.VISIBLE, tiles.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, tiles.getChildAt(1).getVisibility());
        // Tile 2 is hidden because push to talk was turned off before the answer; tiles 0 and 1
        // stay visible.
        assertEquals(View.GONE, tiles.getChildAt(2).getVisibility());

        AppData.getLocalProfile().setMessage("Changed");
        // The message changed after the first fetch only shows up once "refresh" asks for the
        // profile again.
        AppTestSupport.command(main, "refresh");
        AppTestSupport.waitUntil(() -> message.getText().toString().equals("Changed"), 10);
    }
}

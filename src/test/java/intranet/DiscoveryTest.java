/*
 * The app hears its own ID broadcast and lists itself as a contact named Cleo. Once no further
 * broadcast arrives, the contact is removed and the empty notice returns.
 */
package intranet;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest
{
    @Test
    public void aHeardPeerIsListedUnderItsNameAndGoesWhenSilent()
    {
        AppTestSupport.setDeviceId("discovery-device");
        MainActivity main = AppTestSupport.startApp("Cleo");
        AppTestSupport.actAsOwnPeer();
        ViewGroup contacts = main.findViewById(R.id.ContactsPage_ItemPanel);

        AppTestSupport.hearSelf();
        AppTestSupport.waitUntil(() -> AppTestSupport.childWithText(contacts, "Cleo") != null, 10);
        assertEquals(View.GONE, main.findViewById(R.id.ContactsPage_Empty).getVisibility());
        // The file setting arrives after the name does, so the test waits for it separately.
        AppTestSupport.waitUntil(() -> AppTestSupport.peer().isFileEnabled(), 10);

        // hearSelf is not called again, so the silent contact times out and is removed within 20
        // s.
        AppTestSupport.waitUntil(() -> contacts.getChildCount() == 0, 20);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ContactsPage_Empty).getVisibility());
    }
}

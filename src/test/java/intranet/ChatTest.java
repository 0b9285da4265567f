/*
 * One app acts as its own peer. A typed message is sent and shows up both as sent and as received
 * in the peer's chat thread, and it also appears in the inbox. The message is then forwarded
 * through the recipient picker. Once the peer has gone silent, a new send fails and offers a
 * resend.
 */
package intranet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatTest
{
    @Test
    public void aMessageReachesThePeerThenForwardAndFailure()
    {
        AppTestSupport.setDeviceId("chat-device");
        MainActivity main = AppTestSupport.startApp("Eve");
        // The recipient list only holds "Eve" after meetSelf has the peer's name and has chat
        // enabled for it.
        AppTestSupport.meetSelf();

        MainActivityTest.navigate(main, "Messages");
        AppTestSupport.command(main, "new");
        AppTestSupport.childWithText(main.findViewById(R.id.ChatInboxPage_RecipientSelectorItems), "Eve").performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ChatPage).getVisibility());
        ((EditText)main.findViewById(R.id.ChatPage_TypeWriter)).setText("hi there");
        AppTestSupport.command(main, "send");

        ViewGroup thread = (ViewGroup)AppTestSupport.peer().getChatThread();
        // Child 0 is the sent message and child 1 the received copy. The sent one counts as
        // delivered once its footer shows an HH:mm time.
        AppTestSupport.waitUntil(() -> thread.getChildCount() == 2 && AppTestSupport.showsTime(thread.getChildAt(0)), 10);
        List<String> received = AppTestSupport.visibleTexts(thread.getChildAt(1));
        assertTrue(received.toString(), received.contains("hi there"));
        assertTrue(AppTestSupport.visibleTexts(main.findViewById(R.id.ChatInboxPage_Content)).contains("hi there"));
        // A successful send empties the typing box.
        assertEquals("", ((EditText)main.findViewById(R.id.ChatPage_TypeWriter)).getText().toString());

        // Forward opens the recipient picker. Choosing a recipient closes the picker and puts the
        // forwarded text back into the typing box.
        AppTestSupport.withText(thread.getChildAt(0), "Forward").performClick();
        View picker = main.findViewById(R.id.ChatPage_RecipientSelectorContent);
        assertEquals(View.VISIBLE, picker.getVisibility());
        AppTestSupport.childWithText(main.findViewById(R.id.ChatPage_RecipientSelectorItems), "Eve").performClick();
        assertEquals(View.GONE, picker.getVisibility());
        assertEquals("hi there", ((EditText)main.findViewById(R.id.ChatPage_TypeWriter)).getText().toString());

        // Once the peer is silent, a message to it fails and can be resent.
        AppTestSupport.waitUntil(() -> main.findViewById(R.id.ContactsPage_Empty).getVisibility() == View.VISIBLE, 20);
        // The contacts list is empty at this point because the peer was dropped after no broadcast
        // arrived, so this send has nobody listening.
        AppTestSupport.command(main, "send");
        // The newest message is the last child, and it ends up marked as failed with a Resend
        // control.
        AppTestSupport.waitUntil(() -> AppTestSupport.visibleTexts(thread.getChildAt(thread.getChildCount() - 1)).contains("⚠ Failed"), 10);
        assertTrue(AppTestSupport.visibleTexts(thread.getChildAt(thread.getChildCount() - 1)).contains("Resend"));
    }
}

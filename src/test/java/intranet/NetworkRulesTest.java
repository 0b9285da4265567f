/*
 * Feeds the running app's network layer input that breaks its protocol, and checks that each piece
 * is refused. The cases are a wrong answering ID, chat and file lengths past the size limit, a
 * broadcast whose declared length overruns its packet, and a two-byte flags answer. session does
 * the handshake a peer would and stops right after the communication type, so each case writes
 * only its offending payload. assertEnded then checks the app's closing reply and the end of the
 * stream. All cases share one app instance, so whether the "stranger" contact exists depends on
 * which steps have already run.
 */
package intranet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;

@RunWith(RobolectricTestRunner.class)
public class NetworkRulesTest
{
    /**
     * Writes text as a length-prefixed field: first the byte count as a 4-byte int, then the
     * bytes, both from AppDataFile so the encoding matches what the app decodes.
     */
    static void writeSized(DataOutputStream out, String text) throws Exception
    {
        out.writeInt(AppDataFile.GetStringLengthInBytes(text));
        out.write(AppDataFile.GetBytes(text));
    }

    /**
     * Reads a field written the way writeSized writes it; readFully blocks until the whole
     * declared length has arrived or the stream ends.
     */
    static String readSized(DataInputStream in) throws Exception
    {
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        return AppDataFile.GetString(bytes);
    }

    /**
     * Opens a session with the app's server as a peer would, up to the communication type.
     */
    static Socket session(int type) throws Exception
    {
        // The 10 second read timeout makes a silent app fail the test with SocketTimeoutException
        // instead of hanging it.
        Socket socket = new Socket("127.0.0.1", AppData.CommPortTCP);
        socket.setSoTimeout(10000);
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        DataInputStream in = new DataInputStream(socket.getInputStream());
        // The app must echo the same protocol version back; any other reply fails the handshake
        // here.
        writeSized(out, AppData.getProtocolVersion());
        assertEquals(AppData.getProtocolVersion(), readSized(in));
        // The app answers the peer's claimed ID "stranger" with its own local ID.
        writeSized(out, "stranger");
        assertEquals(AppData.getLocalID(), readSized(in));
        // The socket is left just after the type, so the caller writes the payload that type
        // expects.
        out.writeInt(type);
        return socket;
    }

    /**
     * The app ends the session with -3 and closes it.
     */
    static void assertEnded(Socket socket) throws Exception
    {
        // The first int must be the close command. The second read must hit end of stream: if the
        // app keeps the socket open without sending, the 10 second timeout throws
        // SocketTimeoutException instead, which is not caught and fails the test.
        DataInputStream in = new DataInputStream(socket.getInputStream());
        assertEquals(NetworkCommands.CLOSE_CONNECTION, in.readInt());
        try
        {
            in.readInt();
            fail("The session stayed open");
        }
        catch (EOFException expected) { }
        socket.close();
    }

    @Test
    public void theProtocolRefusesWhatDoesNotFit() throws Exception
    {
        // Fixing the local ID makes the app answer with "rules-device", which differs from the ID
        // requested below.
        AppTestSupport.setDeviceId("rules-device");
        MainActivity main = AppTestSupport.startApp("Finn");
        ApplicationNetworkInterface network = ApplicationCore.getInstance().getNetwork();

        // The answering app's ID must be the one asked for.
        NetworkRequest request = new NetworkRequest();
        request.setRemoteIP("127.0.0.1");
        request.setReceiverID("another-device");
        try
        {
            // Connects to the local app but expects "another-device", so the ID check must throw
            // with the exact message asserted below.
            network.networkNode.attachConnection(request);
            fail("A different ID was accepted");
        }
        catch (Exception expected)
        {
            assertEquals("Remote App Identity Does Not Match.", expected.getMessage());
        }

        // A chat chunk longer than 512 KiB ends the session with -3 and delivers nothing.
        Socket chat = session(CommunicationTypes.INSTANT_MESSAGE);
        // A length one past AppData.MaxDataCommit is the smallest value that must be rejected.
        new DataOutputStream(chat.getOutputStream()).writeInt(AppData.MaxDataCommit + 1);
        assertEnded(chat);

        // A broadcast whose length runs past its packet is dropped.
        try (DatagramSocket socket = new DatagramSocket())
        {
            // The second field declares 100 bytes, but only the five bytes of "ghost" follow it in
            // the packet.
            byte[] data = AppDataFile.Concat(AppDataFile.Concat(AppDataFile.GetBytes(0), AppDataFile.GetBytes(100)), AppDataFile.GetBytes("ghost"));
            socket.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"), AppData.CommPortUDP));
        }
        // Gives the UDP listener a second to handle the packet before checking that it registered
        // neither a live node nor a contact.
        AppTestSupport.runFor(1000);
        assertTrue(network.AliveNodes.isEmpty());
        assertNull(ApplicationCore.getInstance().getContacts().get("stranger"));

        // A file name or a file chunk longer than 512 KiB ends the session too.
        Socket files = session(CommunicationTypes.FILE_SHARING);
        new DataOutputStream(files.getOutputStream()).writeInt(AppData.MaxDataCommit + 1);
        assertEnded(files);
        // Asking is turned off, so the transfer is not held waiting on the user before the chunk
        // length is read.
        AppData.setIsAskFilesEnabled(false);
        files = session(CommunicationTypes.FILE_SHARING);
        DataOutputStream out = new DataOutputStream(files.getOutputStream());
        writeSized(out, "big.bin");
        // After the name come a long, the int -1 and then a chunk length one past the limit; the
        // chunk length is what must end the session.
        out.writeLong(AppData.MaxDataCommit + 1);
        out.writeInt(-1);
        out.writeInt(AppData.MaxDataCommit + 1);
        // Waits until the sender shows up as a contact, which shows the header was accepted,
        // before checking that the oversized chunk closes the session.
        AppTestSupport.waitUntil(() -> ApplicationCore.getInstance().getContacts().get("stranger") != null, 10);
        assertEnded(files);

        // A peer whose flags answer has two bytes, chat and files, has no push to talk.
        UserProfile older = new UserProfile("older-device");
        // Push to talk is turned on first, so the false asserted at the end can only come from
        // handling the answer.
        older.setIsPttEnabled(true);
        ApplicationCore.getInstance().getContacts().put("older-device", older);
        NetworkRequest flags = new NetworkRequest();
        flags.setReceiverID("older-device");
        flags.setRequestType(-5);
        // The response holds one two-byte array; the request type -5 is what routes it to the
        // handler under test.
        flags.getResponse().add(new byte[] {1, 1});
        // Delivered straight to ApplicationCore without a socket, so only the response parsing is
        // exercised.
        ApplicationCore.getInstance().ResponseReceivedNotification(flags);
        // Chat turning on shows the answer has been applied; only after that does checking push to
        // talk mean anything.
        AppTestSupport.waitUntil(() -> older.isChatEnabled(), 5);
        assertEquals(false, older.isPttEnabled());
    }
}

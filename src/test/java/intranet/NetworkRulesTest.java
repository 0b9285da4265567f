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
    static void writeSized(DataOutputStream out, String text) throws Exception
    {
        out.writeInt(AppDataFile.GetStringLengthInBytes(text));
        out.write(AppDataFile.GetBytes(text));
    }

    static String readSized(DataInputStream in) throws Exception
    {
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        return AppDataFile.GetString(bytes);
    }

    @Test
    public void theProtocolRefusesWhatDoesNotFit() throws Exception
    {
        AppTestSupport.setDeviceId("rules-device");
        MainActivity main = AppTestSupport.startApp("Finn");
        ApplicationNetworkInterface network = ApplicationCore.getInstance().getNetwork();

        // The answering app's ID must be the one asked for.
        NetworkRequest request = new NetworkRequest();
        request.setRemoteIP("127.0.0.1");
        request.setReceiverID("another-device");
        try
        {
            network.networkNode.attachConnection(request);
            fail("A different ID was accepted");
        }
        catch (Exception expected)
        {
            assertEquals("Remote App Identity Does Not Match.", expected.getMessage());
        }

        // A chat chunk longer than 512 KiB ends the session with -3 and delivers nothing.
        try (Socket socket = new Socket("127.0.0.1", AppData.CommPortTCP))
        {
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            DataInputStream in = new DataInputStream(socket.getInputStream());
            writeSized(out, AppData.getProtocolVersion());
            assertEquals(AppData.getProtocolVersion(), readSized(in));
            writeSized(out, "stranger");
            assertEquals(AppData.getLocalID(), readSized(in));
            out.writeInt(CommunicationTypes.INSTANT_MESSAGE);
            out.writeInt(AppData.MaxDataCommit + 1);
            assertEquals(NetworkCommands.CLOSE_CONNECTION, in.readInt());
            try
            {
                in.readInt();
                fail("The session stayed open");
            }
            catch (EOFException expected) { }
        }

        // A broadcast whose length runs past its packet is dropped.
        try (DatagramSocket socket = new DatagramSocket())
        {
            byte[] data = AppDataFile.Concat(AppDataFile.Concat(AppDataFile.GetBytes(0), AppDataFile.GetBytes(100)), AppDataFile.GetBytes("ghost"));
            socket.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"), AppData.CommPortUDP));
        }
        AppTestSupport.runFor(1000);
        assertTrue(network.AliveNodes.isEmpty());
        assertNull(ApplicationCore.getInstance().getContacts().get("stranger"));
    }
}

/*
 * Runs the network side of the app. startServer binds a UDP port for broadcasts and a TCP port for
 * direct connections, and starts one listener thread for each; every packet or accepted socket is
 * then handled on its own thread. Broadcast frames carry a type int, a length int and the payload.
 * A TCP session opens with a handshake: the connecting side sends its protocol version and gets
 * the other side's, then sends its ID and gets the other side's, then sends the communication
 * type. receiveConnection passes the open connection to the matching ApplicationNetworkInterface
 * handler.
 */
package intranet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class ConnectionNode {
    DatagramSocket broadcastListener;
    ServerSocket connectionListener;
    private ApplicationNetworkInterface AppInterface=null;

    public ConnectionNode(ApplicationNetworkInterface appInterface){
        AppInterface=appInterface;
    }

    public void startServer() throws Exception {
        try {
            // If the TCP bind fails, the UDP socket already opened is closed before the error is
            // rethrown, so the port is not left bound.
            broadcastListener = new DatagramSocket(AppData.CommPortUDP);
            connectionListener = new ServerSocket(AppData.CommPortTCP);
        }catch (Exception ex)
        {
            if (broadcastListener != null) broadcastListener.close();
            throw new Exception("An error occurred while starting Intranet Service.");
        }

        new Thread() {
            @Override
            public void run() {
                while (true) {
                    try {
                        // 65536 bytes covers the largest UDP datagram, so a received packet is not
                        // cut short.
                        DatagramPacket packet = new DatagramPacket(new byte[65536], 65536);
                        broadcastListener.receive(packet);
                        new Thread() {
                            @Override
                            public void run() {
                                receiveBroadcast(packet);
                            }
                        }.start();
                    }catch (Exception ex){
                        // Any receive error, such as the socket being closed, ends this listener
                        // loop for good.
                        break;
                    }
                }
            }
        }.start();

        new Thread() {
            @Override
            public void run() {
                while (true) {
                    try {
                        Socket socket = connectionListener.accept();
                        new Thread() {
                            @Override
                            public void run() {
                                receiveConnection(socket);
                            }
                        }.start();
                    }catch (Exception ex){
                        break;
                    }
                }
            }
        }.start();

    }

    public void broadcast(String network, byte[] data, int type) {

        // Frame layout: type, then payload length, then the payload, matching what
        // receiveBroadcast reads.
        byte[] PacketData = AppDataFile.Concat(AppDataFile.Concat(AppDataFile.GetBytes(type), AppDataFile.GetBytes(data.length)), data);
        DatagramPacket packet = new DatagramPacket(PacketData, PacketData.length);
        try {
            packet.setAddress(InetAddress.getByName(network));
            packet.setPort(AppData.CommPortUDP);
            broadcastListener.send(packet);
        }catch (Exception ex){

        }
    }

    /**
     * Reads a length int followed by that many bytes. A negative length is rejected.
     */
    private static byte[] readSizedBytes(Connection connection) throws Exception {
        int length = connection.ReadInt32();
        if (length < 0) {
            throw new IOException("Invalid length received.");
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.min(length, 8192));
        int remaining = length;
        while (remaining > 0) {
            // Reads in chunks of at most 8192 bytes, so a large declared length does not allocate
            // everything before the data arrives. For example, a length of 20000 is read as 8192,
            // 8192 and 3616.
            byte[] part = new byte[Math.min(remaining, 8192)];
            connection.ReadBytes(part);
            buffer.write(part, 0, part.length);
            remaining -= part.length;
        }
        return buffer.toByteArray();
    }

    /**
     * Server side of the handshake. On success the selected handler takes over the open
     * connection.
     */
    private void receiveConnection(Socket socket) {
        try {
            Connection connection = new Connection(socket);
            // The peer's version is read here but not compared; attachConnection makes that check
            // on the connecting side.
            byte[] receivedBytes = readSizedBytes(connection);


            connection.WriteInt32(AppDataFile.GetStringLengthInBytes(AppData.getProtocolVersion()));
            connection.WriteBytes(AppDataFile.GetBytes(AppData.getProtocolVersion()));

            receivedBytes = readSizedBytes(connection);
            String ID = AppDataFile.GetString(receivedBytes);

            connection.WriteInt32(AppDataFile.GetStringLengthInBytes(AppData.getLocalID()));
            connection.WriteBytes(AppDataFile.GetBytes(AppData.getLocalID()));

            // Codes come from CommunicationTypes. An unknown code is reported to the interface
            // together with the peer ID.
            int communicationType = connection.ReadInt32();

            if (communicationType == CommunicationTypes.INSTANT_MESSAGE){
                AppInterface.receiveChatMessage(connection, ID);
            } else if (communicationType==CommunicationTypes.REQUEST){
                AppInterface.receiveRequest(connection,ID);
            } else if (communicationType == CommunicationTypes.FILE_SHARING){
                AppInterface.receiveFileMessage(connection,ID);
            } else if (communicationType==CommunicationTypes.PTT_MESSAGE){
                AppInterface.receivePttMessage(connection,ID);
            } else {
                AppInterface.receiveUndefinedConnectionRequest(communicationType,ID);
            }
        }catch (Exception ex){
            // On any failure in the handshake or the handler, the socket is closed.
            try { socket.close(); } catch (Exception ee) {}
        }
    }

    public void receiveBroadcast(DatagramPacket packet){
        try {
            DataInputStream reader = new DataInputStream(new ByteArrayInputStream(packet.getData()));
            int type = reader.readInt();

            int length = reader.readInt();
            // The 8 bytes are the two header ints. For example, a 20-byte packet allows a payload
            // of up to 12 bytes; anything larger, or a negative length, is dropped without notice.
            if (length < 0 || length > packet.getLength() - 8) {
                return;
            }
            byte[] bytes = new byte[length];
            reader.read(bytes);
            AppInterface.receiveBroadcastMessage(packet.getAddress().getHostAddress(), bytes, type);
        } catch (Exception ex) {

        }
    }

    /**
     * Client side of the handshake. On success the query holds a connection that has just sent its
     * communication type, ready for the caller to write the body.
     */
    public void attachConnection(NetworkMessage query) throws Exception {
        Socket clientSocket=new Socket();

        try {
            clientSocket.connect(new InetSocketAddress(query.getRemoteIP(),AppData.CommPortTCP));
        }catch (Exception ex){
            // An unreachable peer returns quietly, and no connection is set on the query.
            return;
        }

        Connection Socket = new Connection(clientSocket);
        // The connection is set on the query before the handshake, so the query still holds it if
        // a step below throws.
        query.setSocket(Socket);

        Socket.WriteInt32(AppDataFile.GetStringLengthInBytes(AppData.getProtocolVersion()));
        Socket.WriteBytes(AppDataFile.GetBytes(AppData.getProtocolVersion()));

        byte[] receivedBytes = readSizedBytes(Socket);
        String version=AppDataFile.GetString(receivedBytes);

        // A version mismatch aborts with both versions in the message.
        if (!version.equals(AppData.getProtocolVersion())){
            throw new Exception("An error occurred while communicating with remote device\n\nLocal version: "+AppData.getProtocolVersion()+"\nRemote version: "+version);
        } else {
            Socket.WriteInt32(AppDataFile.GetStringLengthInBytes(AppData.getLocalID()));
            Socket.WriteBytes(AppDataFile.GetBytes(AppData.getLocalID()));

            receivedBytes = readSizedBytes(Socket);
            String ID = AppDataFile.GetString(receivedBytes);

            // Aborts when the peer reports an ID other than the one the query was addressed to.
            if (!ID.equals(query.getReceiverID())){
                throw new Exception("Remote App Identity Does Not Match.");
            } else {
                Socket.WriteInt32(query.getCommunicationType());
            }
        }
    }
}

/*
 * Runs a request/response exchange. The requester's send writes RequestType, then collects
 * responses until the peer stops sending READ_MORE, confirms, and waits for the close marker. The
 * responder's receive reads the type and passes the request to a subscriber, which fills
 * getResponse() before sendResponse writes it back and closes. Each response is framed as
 * READ_MORE, length-prefixed chunks, END_OF_SEQUENCE_DATA.
 */
package intranet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;

class NetworkRequest extends NetworkMessage {
    private int RequestType;

    /**
     * Called after every response is collected, before CONFIRMATION is written.
     */
    EventSubscription responseReceived;

    public void setResponseReceived(EventSubscription responseReceived) {
        this.responseReceived = responseReceived;
    }

    /**
     * On the requester side send fills this; on the responder side a subscriber fills it through
     * getResponse, and sendResponse writes the entries in list order.
     */
    private List<byte[]> response;

    public List<byte[]> getResponse() {
        return this.response;
    }

    public NetworkRequest() {
        super(CommunicationTypes.REQUEST);
        response = new ArrayList<>();
    }

    public void send(EventSubscription sent) throws Exception {
        Connection Socket = getSocket();

        try {
            Socket.WriteInt32(RequestType);

            if (sent != null) {
                sent.getCallback().invoke(sent.getSubscriber(), this);
            }

            byte[] data;
            int length;

            // Any value other than READ_MORE ends the loop; sendResponse writes
            // END_OF_SEQUENCE_DATA there.
            while (Socket.ReadInt32() == NetworkCommands.READ_MORE) {
                length = Socket.ReadInt32();
                // This local array shadows the field; finished responses reach the list through
                // this.response.
                byte[] response = new byte[]{};

                while (length != NetworkCommands.END_OF_SEQUENCE_DATA) {
                    CheckLength(length);
                    data = new byte[length];
                    Socket.ReadBytes(data);
                    length = Socket.ReadInt32();
                    response = AppDataFile.Concat(response, data);
                }

                this.response.add(response);
            }

            if (responseReceived != null) {
                responseReceived.getCallback().invoke(responseReceived.getSubscriber(), this);
            }

            // This confirmation lets sendResponse proceed to its responded callback.
            Socket.WriteInt32(NetworkCommands.CONFIRMATION);
        }

        catch (Exception e) {
            this.close();
            throw e;
        }

        this.waitClose();
    }

    public void receive(EventSubscription received) {
        Connection Socket = getSocket();

        try {
            RequestType = Socket.ReadInt32();

            if (received != null) {
                received.getCallback().invoke(received.getSubscriber(), this);
            }
        }

        catch (Exception e) {
            // Errors close the connection without reaching the caller.
            this.close();
        }
    }

    public void sendResponse(EventSubscription responded) {
        Connection Socket = getSocket();


        DataInputStream reader = null;

        try {
            for (byte[] response : this.response) {
                reader = new DataInputStream(new ByteArrayInputStream(response));
                Socket.WriteInt32(NetworkCommands.READ_MORE);

                // Chunks each response like the other senders: full MaxDataCommit blocks, then the
                // remainder.
                long no_of_chunks = response.length / AppData.MaxDataCommit;
                int last_chunk = response.length % AppData.MaxDataCommit;

                for (long i = 0; i < no_of_chunks; i++) {
                    byte[] data = new byte[AppData.MaxDataCommit];
                    reader.read(data);
                    Socket.WriteInt32(AppData.MaxDataCommit);
                    Socket.WriteBytes(data);
                }

                if (last_chunk > 0) {
                    byte[] data = new byte[last_chunk];
                    reader.read(data);
                    Socket.WriteInt32(last_chunk);
                    Socket.WriteBytes(data);
                }

                Socket.WriteInt32(NetworkCommands.END_OF_SEQUENCE_DATA);

                reader.close();
            }


            // Two responses of 3 and 0 bytes give READ_MORE, 3, the bytes, END, READ_MORE, END,
            // then this END, which ends the requester's loop.
            Socket.WriteInt32(NetworkCommands.END_OF_SEQUENCE_DATA);

            if (Socket.ReadInt32() != NetworkCommands.CONFIRMATION) {
                throw new Exception("A confirmation was not received for type " + RequestType + " request.");
            } else if (responded != null) {
                responded.getCallback().invoke(responded.getSubscriber(), this);
            }
        }

        catch (Exception e) {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception ee) {
            }

            this.close();
            return;
        }

        this.close();
    }

    public void setRequestType(int requestType) {
        this.RequestType = requestType;
    }

    public int getType() {
        return this.RequestType;
    }
}

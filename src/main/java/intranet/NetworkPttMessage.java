/*
 * Moves one recorded voice clip in a single exchange. send splits VoiceStream into length-prefixed
 * chunks, ends them with END_OF_SEQUENCE_DATA and waits for CONFIRMATION. receive joins the chunks
 * back into VoiceStream, hands it to a subscriber, then confirms and waits for the sender's close
 * marker.
 */
package intranet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Method;

// Sends a recorded voice stream in chunks of AppData.MaxDataCommit bytes
class NetworkPttMessage extends NetworkMessage {
    public byte[] VoiceStream;

    public NetworkPttMessage() {
        super(CommunicationTypes.PTT_MESSAGE);
    }

    /**
     * sent is a reflected Method invoked on the ApplicationCore instance, and it runs only after
     * the peer confirms.
     */
    public void send(Method sent) throws Exception {
        Connection Socket = getSocket();

        try {
            DataInputStream reader = new DataInputStream(new ByteArrayInputStream(VoiceStream));
            // Same split as file transfer: full MaxDataCommit chunks, then any remainder as one
            // shorter chunk.
            long no_of_chunks = VoiceStream.length / AppData.MaxDataCommit;
            int last_chunk = VoiceStream.length % AppData.MaxDataCommit;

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

            if (Socket.ReadInt32() != NetworkCommands.CONFIRMATION) {
                throw new Exception("A confirmation was not received for this message.");
            }

            if (sent != null) {
                sent.invoke(ApplicationCore.getInstance(), this);
            }
        }

        catch (Exception e) {
            // On failure the connection is closed and the exception goes to the caller.
            this.close();
            throw e;
        }

        this.close();
    }

    public void receive(EventSubscription received) {
        Connection Socket = getSocket();
        int length;

        try {
            // Each receive starts from an empty array, which Concat grows by one chunk at a time.
            VoiceStream = new byte[]{};
            length = Socket.ReadInt32();

            while (length != NetworkCommands.END_OF_SEQUENCE_DATA) {
                CheckLength(length);
                byte[] data = new byte[length];
                Socket.ReadBytes(data);
                length = Socket.ReadInt32();
                VoiceStream = AppDataFile.Concat(VoiceStream, data);
            }

            // The subscriber runs before CONFIRMATION is written, so the sender stays blocked
            // until it returns.
            if (received != null) {
                received.getCallback().invoke(received.getSubscriber(), this);
            }

            Socket.WriteInt32(NetworkCommands.CONFIRMATION);
        }

        catch (Exception e) {
            this.close();
            return;
        }

        this.waitClose();
    }
}

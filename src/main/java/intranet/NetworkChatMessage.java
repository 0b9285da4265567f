/*
 * Carries an instant-message body over the NetworkMessage connection. The body goes out as
 * length-prefixed chunks ended by END_OF_SEQUENCE_DATA, and the receiver answers with
 * CONFIRMATION. send splits the encoded body into chunks of at most AppData.MaxDataCommit bytes
 * and waits for that reply. receive reads chunks until the terminator, rebuilds the string,
 * notifies the subscriber and then confirms. Both methods close the connection when they finish.
 */
package intranet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

class NetworkChatMessage extends NetworkMessage
{
    //
    // Objects

    private String messageBody;

    //
    // Constructors

    public NetworkChatMessage()
    {
        super(CommunicationTypes.INSTANT_MESSAGE);
    }

    //
    // Properties

    public String getMessageBody()
    {
        return messageBody;
    }

    public void setMessageBody(String messageBody)
    {
        this.messageBody = messageBody;
    }

    //
    // Functions

    public void send(EventSubscription sent) throws Exception
    {
        Connection Socket = getSocket();
        try
        {
            DataInputStream reader = new DataInputStream(new ByteArrayInputStream(AppDataFile.GetBytes(messageBody)));

            int length = AppDataFile.GetStringLengthInBytes(messageBody);
            // Example: 2500 bytes with MaxDataCommit 1024 gives 2 full chunks and a last chunk of
            // 452 bytes; an exact multiple sends no short chunk.
            long no_of_chunks = length / AppData.MaxDataCommit;
            int last_chunk = length % AppData.MaxDataCommit;

            for (long i = 0; i < no_of_chunks; i++)
            {
                byte[] data = new byte[AppData.MaxDataCommit];
                reader.read(data);
                Socket.WriteInt32(AppData.MaxDataCommit);
                Socket.WriteBytes(data);
            }
            if (last_chunk > 0)
            {
                byte[] data = new byte[last_chunk];
                reader.read(data);
                Socket.WriteInt32(last_chunk);
                Socket.WriteBytes(data);
            }
            Socket.WriteInt32(NetworkCommands.END_OF_SEQUENCE_DATA);

            // Any reply other than CONFIRMATION throws, which closes the connection and rethrows
            // to the caller.
            if (Socket.ReadInt32() == NetworkCommands.CONFIRMATION)
            {
                if (sent != null)
                    sent.getCallback().invoke(sent.getSubscriber(), this);
            }
            else
                throw new Exception("A confirmation was not received for this message.");
        }
        catch (Exception e)
        {
            close();
            throw e;
        }
        close();
    }

    public void receive(EventSubscription received)
    {
        Connection Socket = getSocket();
        try
        {
            byte[] bytes = new byte[0];
            for (int length = Socket.ReadInt32(); length != NetworkCommands.END_OF_SEQUENCE_DATA; length = Socket.ReadInt32())
            {
                // The length is checked before a buffer of that size is allocated.
                CheckLength(length);
                byte[] data =new byte[length];
                Socket.ReadBytes(data);
                bytes = AppDataFile.Concat(bytes, data);
            }
            messageBody = AppDataFile.GetString(bytes);
            // The subscriber runs before CONFIRMATION is written, so the sender's wait includes
            // the callback.
            if (received != null)
                received.getCallback().invoke(received.getSubscriber(), this);
            Socket.WriteInt32(NetworkCommands.CONFIRMATION);
        }
        catch (Exception e)
        {
            // Errors close the connection and are not reported; no confirmation is sent.
            close();
            return;
        }
        waitClose();
    }
}

package intranet;

public class NetworkMessage
{
    private String RemoteIP;

    public String getRemoteIP() {
        return this.RemoteIP;
    }

    public String getSenderID() {
        return this.SenderID;
    }

    public String getReceiverID() {
        return this.ReceiverID;
    }

    private String SenderID;
    private String ReceiverID;
    private Connection Socket;

    private int CommunicationType;

    public int getCommunicationType()
	{ 
		return this.CommunicationType; 
	}
    public Connection getSocket() {
        return this.Socket;
    }

    public void setSocket(Connection socket) {
        this.Socket = socket;
    }

    public void setReceiverID(String receiverID) {
        this.ReceiverID = receiverID;
    }

    public void setSenderID(String senderID) {
        this.SenderID = senderID;
    }

    public void setRemoteIP(String remoteIP) {
        this.RemoteIP = remoteIP;
    }

    public NetworkMessage(int Type)
    { 
		this.CommunicationType = Type; 
	}

    // Refuses a length sent by the peer outside 0 to 512 KiB, the protocol's chunk size, before
    // anything of that length is allocated
    protected static void CheckLength(int length) throws Exception
    {
        if (length < 0 || length > AppData.MaxDataCommit)
        {
            throw new Exception("Invalid length: " + length);
        }
    }

    // Waits for the remote side's end-of-session marker, then disposes the socket
    public void waitClose()
    {
        try
        {
            if (this.Socket.ReadInt32() != NetworkCommands.CLOSE_CONNECTION)
            {
                throw new Exception("Could not close connection properly.");
            }
        }

        catch (Exception e) {
        }

        if (this.Socket != null)
        { 
			this.Socket.Dispose(); 
		}
    }

    // Sends the end-of-session marker, then disposes the socket
    public void close()
    {
        try
        { 
			this.Socket.WriteInt32(NetworkCommands.CLOSE_CONNECTION); 
		}
        catch (Exception e) {
        }

        if (this.Socket != null)
        { 
			this.Socket.Dispose(); 
		}
    }
}

/*
 * Wraps a TCP socket with data streams for ConnectionNode's length-prefixed exchanges. Ints and
 * longs are written and read big-endian, and byte arrays are sent as raw bytes.
 */
package intranet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

class Connection {
    private String remoteIP;
    public String getRemoteIP() {
        return remoteIP;
    }

    public void setRemoteIP(String remoteIP) {
        this.remoteIP = remoteIP;
    }

    Socket socket;
    DataInputStream reader;
    DataOutputStream writer;

    public Connection(Socket socket){
        this.socket = socket;
        try {
            reader = new DataInputStream(socket.getInputStream());
            writer = new DataOutputStream(socket.getOutputStream());
        }catch (Exception ex){

        }
    }

    public void WriteBytes(byte[] bytes) throws Exception {
            writer.write(bytes);
    }

    public void WriteInt32(int number) throws Exception {
            writer.writeInt(number);
    }

    public void WriteLong(long number) throws Exception {
            writer.writeLong(number);
    }

    /**
     * read may return fewer bytes than asked for, so this loops until the whole array is filled.
     * The array's length sets how many bytes are expected.
     */
    public void ReadBytes(byte[] bytes) throws Exception {
            int offset = 0;
            while (offset < bytes.length) {
                offset += reader.read(bytes, offset, bytes.length - offset);
            }
    }

    public int ReadInt32() throws Exception {
            return reader.readInt();
    }

    public long ReadLong() throws Exception {
            return reader.readLong();
    }

    /**
     * Closes the streams before the socket and ignores any close failure. The socket field is set
     * to null in every case.
     */
    public void Dispose() {
        try {
            reader.close();
            writer.close();
            socket.close();
        }catch (Exception ex){

        }
        socket = null;
    }
}

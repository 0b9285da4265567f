/*
 * Transfers a batch of files over one Connection in two phases. send first writes a header with
 * each file's name length, name bytes and size, ended by END_OF_SEQUENCE_DATA. It then streams
 * each file as length-prefixed chunks plus an end marker and waits for a CONFIRMATION per file. On
 * the other side, receive reads the header into FilesInfo; each entry then needs a destination Uri
 * before receiveData writes the chunks there, renames the file and confirms it. StatusUpdates,
 * when set, is progress state both directions update with byte counts and completed files.
 */
package intranet;

import android.net.Uri;

import intranet.Messages.FileMessageDeliveryStatus;
import intranet.Messages.MessageDeliveryStatus;
import intranet.Messages.SharedFileInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

// Sends the list of file names and sizes, then each file's data in chunks of AppData.MaxDataCommit bytes
class NetworkFileMessage extends NetworkMessage
{
    /**
     * Header and data phases walk this list in the same order, so the n-th data block belongs to
     * the n-th header entry.
     */
    private List<SharedFileInfo> FilesInfo;
    /**
     * Optional; when null, every progress and failure update is skipped.
     */
    private FileMessageDeliveryStatus StatusUpdates;

    public NetworkFileMessage() {
        super(CommunicationTypes.FILE_SHARING);
    }

    public void setFilesInfo(List<SharedFileInfo> filesInfo) {
        this.FilesInfo = filesInfo;
    }

    public void setStatusUpdates(FileMessageDeliveryStatus Status) {
		this.StatusUpdates = Status;
    }
    
    public List<SharedFileInfo> getFilesInfo() {
        return this.FilesInfo;
    }

    // Keeps only the last component of a sent name, so the file stays in its folder
    private static String localFileName(String name, String fallback) {
        // Backslashes become slashes first, so "dir\\a.txt" and "../../a.txt" both give "a.txt";
        // "sub/.." gives "..", which falls back like null or empty.
        String base = (name == null) ? "" : new File(name.replace('\\', '/')).getName();

        if (base.isEmpty() || base.equals(".") || base.equals("..")) {
            return fallback;
        }

        return base;
    }


    public void send(EventSubscription sent) throws Exception {
        Connection Socket = this.getSocket();

        try
        {
            for (SharedFileInfo file : FilesInfo)
            {
                // The prefix is the name's length in bytes, which receive uses to size the array
                // it reads the name into.
                Socket.WriteInt32(AppDataFile.GetStringLengthInBytes(file.getName()));
                Socket.WriteBytes(AppDataFile.GetBytes(file.getName()));
                Socket.WriteLong(file.getSize());
            }

            // receive reads this marker where it expects a name length and stops the header loop
            // there.
            Socket.WriteInt32(NetworkCommands.END_OF_SEQUENCE_DATA);

            if (sent != null) {
                // The sent callback fires after the header but before any file data moves.
                sent.getCallback().invoke(sent.getSubscriber(), this);
            }
        }

        catch (Exception e)
        {
            // Only header failures are rethrown; failures in the data phase are recorded in
            // StatusUpdates instead.
            this.close();
            throw e;
        }

        int index;

        DataInputStream reader = null;

        for (SharedFileInfo file : FilesInfo) {

            index = FilesInfo.indexOf(file);

            try {
                reader = new DataInputStream(AppData.getIntranet().getContentResolver().openInputStream(file.getFile()));

                // If MaxDataCommit were 1000, a 2500-byte file gives 2 full chunks and a 500-byte
                // tail.
                long no_of_chunks = file.getSize() / AppData.MaxDataCommit;
                int last_chunk = (int) (file.getSize() % AppData.MaxDataCommit);

                for (long i = 0; i < no_of_chunks; i++) {
                    byte[] data = new byte[AppData.MaxDataCommit];
                    // readFully throws EOFException if the file is shorter than its declared size,
                    // which lands in the catch and marks the transfer failed.
                    reader.readFully(data);
                    Socket.WriteInt32(AppData.MaxDataCommit);
                    Socket.WriteBytes(data);

                    if (StatusUpdates != null) {
						StatusUpdates.setDataTransferred(StatusUpdates.getDataTransferred() + AppData.MaxDataCommit);
					}
                }

                // A size that is an exact multiple sends no empty tail; a zero-byte file sends
                // only the end marker.
                if (last_chunk > 0) {
                    byte[] data = new byte[last_chunk];
                    reader.readFully(data);
                    Socket.WriteInt32(last_chunk);
                    Socket.WriteBytes(data);

                    if (StatusUpdates != null) {
						StatusUpdates.setDataTransferred(StatusUpdates.getDataTransferred() + last_chunk);
					}
                }

                Socket.WriteInt32(NetworkCommands.END_OF_SEQUENCE_DATA);

                // receiveData writes this after renaming the saved file, so the next file starts
                // only once the previous one is stored.
                if (Socket.ReadInt32() != NetworkCommands.CONFIRMATION) {
                    throw new Exception("Confirmation was not received for " + file.getName());
                }

                if (StatusUpdates != null) {
					// Counts completed files, one-based: after the first file this is 1.
					StatusUpdates.setFilesSent(index + 1);
				}

                reader.close();
            }

            catch (Exception e) {
                try {
                    if (reader != null) {
                        reader.close();
                    }

                    if (StatusUpdates != null) {
						StatusUpdates.setStatus(MessageDeliveryStatus.Failed);
					}
                }

                catch (Exception ee) {
                }

                // The stream is out of step after a failed file, so the later files are not sent
                break;
            }
        }

        // Reached after success and after a break, so the receiver's waitClose always gets the
        // close marker unless writing it fails.
        this.close();
    }

    public void receive(EventSubscription received) {
        Connection Socket = getSocket();
        int length;

        try {
            // Each call starts a fresh list, replacing any earlier header.
            this.FilesInfo = new ArrayList<>();
            length = Socket.ReadInt32();

            while (length != NetworkCommands.END_OF_SEQUENCE_DATA) {
                // A length outside the allowed range throws before the array is allocated, which
                // closes the connection.
                CheckLength(length);
                SharedFileInfo fileInfo = new SharedFileInfo();
                byte[] bytes = new byte[length];

                Socket.ReadBytes(bytes);
                fileInfo.setName(AppDataFile.GetString(bytes));
                fileInfo.setSize(Socket.ReadLong());

                this.FilesInfo.add(fileInfo);
                length = Socket.ReadInt32();
            }

            if (received != null) {
                // This callback is where a subscriber can read names and sizes and assign each
                // entry's destination Uri before receiveData runs.
                received.getCallback().invoke(received.getSubscriber(), this);
            }
        }

        catch (Exception e) {
            this.close();
        }
    }

    /**
     * Each file's data is read until the end marker; the size from the header does not bound it.
     */
    public void receiveData() {
        Connection Socket = getSocket();
        int index;
        int length;

        for (SharedFileInfo fileInfo : FilesInfo) {
            DataOutputStream writer = null;

            try {
                index = FilesInfo.indexOf(fileInfo);

                // Writes to the Uri already set on the entry; an entry without one fails and stops
                // the transfer.
                writer = new DataOutputStream(AppData.getIntranet().getContentResolver().openOutputStream(fileInfo.getFile()));

                length = Socket.ReadInt32();

                while (length != NetworkCommands.END_OF_SEQUENCE_DATA) {
                    CheckLength(length);
                    byte[] data = new byte[length];
                    Socket.ReadBytes(data);
                    writer.write(data);

                    if (StatusUpdates != null) {
						StatusUpdates.setDataTransferred(StatusUpdates.getDataTransferred() + length);
					}

                    length = Socket.ReadInt32();
                }

                // Rename the received file to its original name, kept unique in its folder
                File file = new File(fileInfo.getFile().getPath());
                // The new name keeps the temporary file's folder, takes the sender's base name via
                // localFileName (falling back to the current name), and GenerateUniqueFileName
                // then makes it unique.
                File renamed = new File(AppDataFile.GenerateUniqueFileName(new File(file.getParent(), localFileName(fileInfo.getName(), file.getName())).getPath()));
                // If the rename fails, the file stays under its temporary name.
                if (!file.renameTo(renamed)) {
                    renamed = file;
                }

				// The entry now points at the file's final location.
				fileInfo.setFile(Uri.fromFile(renamed));

                if (StatusUpdates != null) {
					StatusUpdates.setFilesSent(index + 1);
				}

                // This confirmation releases the sender's wait for this file.
                Socket.WriteInt32(NetworkCommands.CONFIRMATION);
                writer.close();
            }

            catch (Exception e) {
                try {
                    if (writer != null) {
                        writer.close();
                    }

                    if (StatusUpdates != null) {
						StatusUpdates.setStatus(MessageDeliveryStatus.Failed);
					}
                }

                catch (Exception ee) {
                }

                // After a failure the remaining files are not read.
                close();
                return;
            }
        }

        // Waits for the CLOSE_CONNECTION that send's close writes.
        waitClose();
    }
}

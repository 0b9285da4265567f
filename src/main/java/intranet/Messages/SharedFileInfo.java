package intranet.Messages;

import android.net.Uri;

/**
 * One shared file: the name shown and sent, its size in bytes, and where its data is read or
 * written.
 */
public class SharedFileInfo
{
    private String name;
    private long size;
    private Uri file;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public long getSize()
    {
        return size;
    }

    public void setSize(long size)
    {
        this.size = size;
    }

    public Uri getFile()
    {
        return file;
    }

    public void setFile(Uri file)
    {
        this.file = file;
    }
}

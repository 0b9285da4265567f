/*
 * A message holding a byte array of audio; the array is stored and returned as given, with no copy
 * made.
 */
package intranet.Messages;

import intranet.UserProfile;

public class PttMessage extends SimpleMessage
{
    byte[] AudioBytes;

    public PttMessage(UserProfile remote_profile, boolean IsSent)
    {
        super(remote_profile, IsSent);
    }

    public void setAudioBytes(byte[] audioByte)
    {
        this.AudioBytes = audioByte;
    }

    public byte[] getAudioBytes()
    {
        return AudioBytes;
    }
}

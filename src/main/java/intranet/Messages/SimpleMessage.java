/*
 * Base for all message types, holding the remote profile and whether this side sent or received
 * the message; both are set only by the constructor.
 */
package intranet.Messages;

import intranet.UserProfile;

public abstract class SimpleMessage
{
    private boolean isSent;
    private UserProfile RemoteProfile;

    public SimpleMessage(UserProfile remoteProfile, boolean isSent)
    {
        this.RemoteProfile = remoteProfile;
        this.isSent = isSent;
    }

    public boolean IsSent()
    {
        return this.isSent;
    }

    public UserProfile getRemoteProfile()
    {
        return this.RemoteProfile;
    }
}

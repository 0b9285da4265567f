/*
 * Enumerates nine view identifiers, covering profiles, messaging, settings and about.
 */
package intranet.Enumeration;

public enum UIView
{
    LOCAL_PROFILE, REMOTE_PROFILE,
    CHAT_INBOX, CHAT, FILES_INBOX, FILES, PTT,
    SETTINGS, ABOUT
}

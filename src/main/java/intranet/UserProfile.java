/*
 * Holds one contact's identity, presence flags and UI hooks. The constructor builds chat and files
 * nodes that supply this contact's thread and inbox views, and setName refreshes both inboxes and
 * the online card. setIsOnline and setIsPttTuned act only on a change of value. Turning one on
 * builds a UI element and registers it with ApplicationUI; going online also issues name and
 * default-tile requests. Turning it off unregisters that element and drops it.
 */
package intranet;

import android.graphics.Bitmap;
import android.view.View;

import intranet.Messages.ChatMessage;
import intranet.Messages.FilesMessage;
import intranet.UIControls.OnlineContactUI;
import intranet.UIControls.PttContactUI;

public class UserProfile
{
    public void setPicture(Bitmap picture) {
        this.Picture = picture;
    }

    public void setBackground(int background) {
        this.Background = background;
    }

    private Bitmap Picture;

    public Bitmap getPicture() {
        return this.Picture;
    }

    public void setIsPttMicOn(boolean isPttMicOn) {
        this.IsPttMicOn = isPttMicOn;
    }

    public void setIsPttSpeakerOn(boolean isPttSpeakerOn) {
        this.IsPttSpeakerOn = isPttSpeakerOn;
    }

    public boolean isPttMicOn() {
        return IsPttMicOn;
    }

    public boolean isPttSpeakerOn() {
        return IsPttSpeakerOn;
    }

    /**
     * Stored only; setting these has no side effects.
     */
    private boolean IsPttMicOn;
    private boolean IsPttSpeakerOn;

    private int Background;

    /**
     * ContactUI is non-null only while IsOnline is true, and PttUI only while IsPttTuned is true;
     * both start null and false.
     */
    private OnlineContactUI ContactUI;
    private PttContactUI PttUI;

    private boolean IsPttEnabled;
    private boolean IsChatEnabled;
    private boolean IsFileEnabled;
    private boolean IsPttTuned;
    private boolean IsOnline;

    public int getBackground() {
        return this.Background;
    }

    public boolean isChatEnabled() {
        return this.IsChatEnabled;
    }

    public boolean isFileEnabled(){
        return this.IsFileEnabled;
    }

    public boolean isPttEnabled(){
        return this.IsPttEnabled;
    }

    public void setIsChatEnabled(boolean isChatEnabled) {
        this.IsChatEnabled = isChatEnabled;
    }

    public void setIsFileEnabled(boolean isFileEnabled) {
        this.IsFileEnabled = isFileEnabled;
    }

    public void setIsPttEnabled(boolean isPttEnabled) {
        this.IsPttEnabled = isPttEnabled;
    }

    public void setIsPttTuned(boolean value)
    {
	    // Ignoring a repeated value keeps a second PttContactUI from being added, or a null one
	    // from being removed.
	    if(this.IsPttTuned != value)
	    {	
	        this.IsPttTuned = value;
	
	        if (value)
	        {
		        this.PttUI=  new PttContactUI(this);
                ApplicationUI.getInstance().AddPttContactUI(this.PttUI);
	        }   
	
	        else
	        {
                // The same instance that was added is removed before the reference is cleared.
                ApplicationUI.getInstance().RemovePttContactUI(this.PttUI);
		        this.PttUI = null;
	        }
	    }
    }

    public boolean isPttTuned(){
        return this.IsPttTuned;
    }

    public void setIsOnline(boolean value) 
    {
        if(this.IsOnline != value)
		{
		    this.IsOnline = value;
			if(value)
			{
				// Created before the requests go out; setName updates this card only when it is
				// non-null.
				this.ContactUI = new OnlineContactUI(this);
				
				ApplicationCore.getInstance().MakeRequest(this.ID, NetworkRequests.GET_NAME);
				ApplicationCore.getInstance().MakeRequest(this.ID, NetworkRequests.GET_DEFAULT_TILES);
				
				ApplicationUI.getInstance().AddOnlineContactUI(this.ContactUI);
            }

            else
            {
                // Removing the stored instance keeps ApplicationUI's list in step with the flag.
                ApplicationUI.getInstance().RemoveOnlineContactUI(this.ContactUI);
				this.ContactUI = null;
            }
        }
    }

    private String ID;
    private String Name;

    public String getID() {
        return this.ID;
    }

    public String getName() {
        return this.Name;
    }

    public String getMessage() {
        return this.Message;
    }

    /**
     * chatNode and filesNode are set in the constructor and never replaced, so these getters need
     * no null check.
     */
    public View getChatThread() {
        return this.chatNode.getThreadUI();
    }

    public View getChatInbox() {
        return this.chatNode.getInboxUI();
    }

    public View getFilesThread() {
        return this.filesNode.getThreadUI();
    }

    public View getFilesInbox() {
        return this.filesNode.getInboxUI();
    }

    public void setMessage(String message) {
        this.Message = message;
    }

    public void setName(String name)
    {
        this.Name = name;

        // Both inbox views are refreshed on each name change, whether or not the contact is
        // online.
        this.chatNode.getInboxUI().Update();
        this.filesNode.getInboxUI().Update();

        if (ContactUI != null) {
            this.ContactUI.Update();
        }
    }

    private String Message;

    public void AddChatMessage(ChatMessage message)
    {
        this.chatNode.AddMessage(message);
    }

    public void AddFilesMessage(FilesMessage message) {
        this.filesNode.AddMessage(message);
    }

    private ChatNode chatNode;
    private FilesNode filesNode;

    public UserProfile(String id)
    {
        this.ID = id;
        // The nodes are created once per profile and receive this profile.
        this.chatNode = new ChatNode(this);
        this.filesNode = new FilesNode(this);
    }
}

/*
 * A text message tied to its on-screen bubble; the text is stored only in the ChatMessageUI, so
 * getMessageBody reads it back from there. Delivery status is an int from MessageDeliveryStatus,
 * and setDeliveryStatus may be called from any thread because it posts the footer refresh to the
 * main looper. When a sent message fails, a Resend action is attached to the bubble, and Resend
 * detaches it after sending again through ApplicationUI.
 */
package intranet.Messages;

import android.os.Handler;
import android.os.Looper;

import intranet.ApplicationUI;
import intranet.EventSubscription;
import intranet.UIControls.ChatMessageUI;
import intranet.UserProfile;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ChatMessage extends SimpleMessage
{
    private ChatMessageUI UI;

    public ChatMessage(UserProfile remote_profile, boolean IsSent, String MessageText)
    {
        super(remote_profile, IsSent);
        UI = new ChatMessageUI(IsSent, MessageText);
        // Received messages get their time at once; sent ones get it only when their status
        // becomes Sent.
        if (!IsSent)
            UI.setFooterText(new SimpleDateFormat("HH:mm").format(new Date()));

        try
        {
            // Found by reflection; if the lookup fails the exception is ignored and the bubble
            // simply has no forward action.
            UI.setForwardNotification(new EventSubscription(this, this.getClass().getMethod("Forward")));
        } catch (Exception ex)
        {
        }
    }

    int status;

    public void Forward()
    {
        ApplicationUI.getInstance().SendChatMessage(null, getMessageBody());

    }

    public void Resend()
    {
        ApplicationUI.getInstance().SendChatMessage(getRemoteProfile(), getMessageBody());
        UI.setResendNotification(null);

    }

    public void setDeliveryStatus(int DeliveryStatus)
    {
        this.status = DeliveryStatus;
        // Android views must be touched on the main thread, so the footer update is posted there
        // rather than run on the caller's thread.
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                UpdateNotification();
            }
        });

    }

    public int getDeliveryStatus()
    {
        return this.status;
    }

    public String getMessageBody()
    {
        return UI.getMessageText();
    }

    public ChatMessageUI getUI()
    {
        return UI;
    }

    void UpdateNotification()
    {
        // A status matching none of the four constants leaves the footer unchanged.
        if (getDeliveryStatus() == MessageDeliveryStatus.Sent)
        {
            UI.setFooterText(new SimpleDateFormat("HH:mm").format(new Date()));
        }
        else if (getDeliveryStatus() == MessageDeliveryStatus.Sending)
        {
            UI.setFooterText("Sending...");
        }
        else if (getDeliveryStatus() == MessageDeliveryStatus.Waiting)
        {
            UI.setFooterText("Waiting...");
        }

        else if (getDeliveryStatus() == MessageDeliveryStatus.Failed)
        {
            if (this.IsSent())
            {
                try
                {
                    UI.setResendNotification(new EventSubscription(this, this.getClass().getMethod("Resend")));
                } catch (Exception ex)
                {
                }
            }
            UI.setFooterText("⚠ Failed");
        }
    }
}

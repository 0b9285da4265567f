/*
 * Represents a batch of shared files sent or received, tying a FileMessageDeliveryStatus to the
 * footer of a FilesMessageUI. The constructor subscribes this object's SpeedNotification and
 * UpdateStatusNotification methods to the status object, so the sampler thread and status changes
 * call back here, and each callback posts its footer change to the main looper. Forward and Resend
 * hand the same file list to ApplicationUI; Resend also clears the resend action added on failure.
 */
package intranet.Messages;

import android.os.Handler;
import android.os.Looper;

import intranet.ApplicationUI;
import intranet.EventSubscription;
import intranet.UIControls.FilesMessageUI;
import intranet.UserProfile;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FilesMessage extends SimpleMessage
{
    FilesMessageUI UI;
    List<SharedFileInfo> filesInfo;
    /**
     * Created with the message, so the status object exists before the constructor subscribes to
     * it.
     */
    FileMessageDeliveryStatus DeliveryStatus = new FileMessageDeliveryStatus();

    public FilesMessage(UserProfile remote_profile, boolean IsSent, List<SharedFileInfo> fileInfoList)
    {
        super(remote_profile, IsSent);
        UI = new FilesMessageUI(IsSent, fileInfoList);
        filesInfo = fileInfoList;
        try
        {
            // The three lookups share one try, so if one fails the ones after it are skipped;
            // getMethod with String.class matches SpeedNotification(String).
            DeliveryStatus.setSpeedNotification(
                    new EventSubscription(this, this.getClass().getMethod("SpeedNotification", String.class)));
            DeliveryStatus.setUpdateStatusNotification(
                    new EventSubscription(this, this.getClass().getMethod("UpdateStatusNotification")));
            UI.setForwardNotification(new EventSubscription(this, this.getClass().getMethod("Forward")));
        } catch (Exception ex)
        {
        }
    }

    public void Resend()
    {
        ApplicationUI.getInstance().SendFilesMessage(getRemoteProfile(), getFilesInfo());
        UI.setResendNotification(null);
    }

    public void Forward()
    {
        ApplicationUI.getInstance().SendFilesMessage(null, getFilesInfo());
    }

    public void SpeedNotification(final String speed)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                // A sample that lands after the transfer has ended leaves its final footer.
                if (DeliveryStatus.getStatus() != MessageDeliveryStatus.Sending)
                {
                    return;
                }
                if (IsSent())
                {
                    // FilesSent counts finished files, so adding one gives the file in progress:
                    // with 2 of 5 done the footer reads "Sending: 3/5 - " followed by the speed.
                    UI.setFooterText("Sending: " + (DeliveryStatus.getFilesSent() + 1) + "/" + filesInfo.size() + " - " + speed);
                } else
                {
                    UI.setFooterText("Receiving: " + (DeliveryStatus.getFilesSent() + 1) + "/" + filesInfo.size() + " - " + speed);
                }
            }
        });
    }

    public void UpdateStatusNotification()
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                // The status is read when the runnable runs on the main thread, not when it was
                // posted, so quick successive changes may show only the latest.
                if (DeliveryStatus.getStatus() == MessageDeliveryStatus.Sent)
                {
                    UI.setFooterText(new SimpleDateFormat("HH:mm").format(new Date()));
                } else if (DeliveryStatus.getStatus() == MessageDeliveryStatus.Sending)
                {
                    if (IsSent())
                    {
                        UI.setFooterText("Sending...");
                    } else
                    {
                        UI.setFooterText("Receiving...");
                    }
                } else if (DeliveryStatus.getStatus() == MessageDeliveryStatus.Waiting)
                {
                    UI.setFooterText("Waiting...");
                } else if (DeliveryStatus.getStatus() == MessageDeliveryStatus.Failed)
                {
                    if (IsSent())
                    {
                        // For example, 5 files with 3 sent gives "⚠ 3 Sent, 2 Failed".
                        UI.setFooterText(
                                "⚠ " + DeliveryStatus.getFilesSent() + " Sent, " +
                                        (filesInfo.size() - DeliveryStatus.getFilesSent())
                                        + " Failed");
                        try
                        {
                            // FilesMessage.this is needed because inside the anonymous Runnable
                            // plain this would be the Runnable.
                            UI.setResendNotification(new EventSubscription(FilesMessage.this,
                                    FilesMessage.this.getClass().getMethod("Resend")));
                        } catch (Exception ex)
                        {
                        }
                    } else
                    {
                        UI.setFooterText(
                                "⚠ " + DeliveryStatus.getFilesSent() + " Received, " +
                                        (filesInfo.size() - DeliveryStatus.getFilesSent())
                                        + " Failed");
                    }
                }
            }
        });
    }


    public FilesMessageUI getUI()
    {
        return UI;
    }

    public String getMessageBody()
    {
        // Gives a count summary, not file names: 4 sent files yield "4 file(s) sent.".
        return IsSent() ? filesInfo.size() + " file(s) sent." : filesInfo.size() + " file(s) received.";
    }

    public List<SharedFileInfo> getFilesInfo()
    {
        return filesInfo;
    }

    public FileMessageDeliveryStatus getDeliveryStatus()
    {
        return DeliveryStatus;
    }
}

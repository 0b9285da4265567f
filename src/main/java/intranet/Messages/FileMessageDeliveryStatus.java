/*
 * Tracks a file transfer's progress and reports it through two EventSubscription callbacks: one
 * fired on every status change, the other given a speed string about once a second while the
 * status is Sending. setStatus(Sending) starts a background sampler that watches DataTransferred,
 * which transfer code updates through setDataTransferred, and the sampler stops once the status
 * leaves Sending. Both subscriptions must be set before the status changes; a missing one makes
 * its invoke throw, and that exception is swallowed.
 */
package intranet.Messages;

import intranet.EventSubscription;
import intranet.UIPages.FilesPage;

public class FileMessageDeliveryStatus
{
    private EventSubscription UpdateStatusNotification;
    private int status;
    private int FilesSent;
    private long DataTransferred;
    private EventSubscription SpeedNotification;
    private long last_sent;
    private boolean IsTimerRunning = false;

    /**
     * IsTimerRunning is checked inside the new thread, so a repeated Sending call while a sampler
     * runs starts a thread that exits at once.
     */
    private void RunTimerAsync()
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                if (!IsTimerRunning)
                {

                    IsTimerRunning = true;
                    // seconds elapsed since the last reported progress
                    int round = 1;
                    while (status == MessageDeliveryStatus.Sending)
                    {
                        try
                        {
                            // The wait comes first, so an exception below, including one from
                            // the callback, is swallowed and sampling keeps going once a second.
                            Thread.sleep(1000);

                            if (last_sent != DataTransferred)
                            {
                                // Speed is bytes since the last change divided by the seconds that
                                // passed: if 300000 bytes arrive after three one-second ticks,
                                // round is 3 and 100000 bytes/sec is formatted.
                                SpeedNotification.getCallback().invoke(SpeedNotification.getSubscriber(),
                                        FilesPage.formatFileSize((DataTransferred - last_sent) / round)
                                                + "/sec");

                                last_sent = DataTransferred;
                                round = 1;
                            } else
                            {
                                round += 1;
                                // After more than 60 seconds without progress, "∞" is sent on
                                // every further tick until bytes move again.
                                if (round > 60)
                                {
                                    SpeedNotification.getCallback().invoke(SpeedNotification.getSubscriber(),
                                            "∞");
                                }
                            }
                        } catch (Exception ex)
                        {
                        }
                    }
                    IsTimerRunning = false;
                }
            }
        }).start();
    }

    public int getStatus()
    {
        return status;
    }

    public void setStatus(int status)
    {
        this.status = status;
        // The sampler starts before the status callback runs, and the callback then reads the new
        // status.
        if (status == MessageDeliveryStatus.Sending)
            RunTimerAsync();
        try
        {
            // If no subscription was set, this throws NullPointerException, which is caught and
            // ignored.
            UpdateStatusNotification.getCallback().invoke(UpdateStatusNotification.getSubscriber());
        } catch (Exception ex)
        {
        }

    }

    public void setFilesSent(int filesSent)
    {
        this.FilesSent = filesSent;
    }

    public void setDataTransferred(long dataTransferred)
    {
        DataTransferred = dataTransferred;
    }

    public void setSpeedNotification(EventSubscription speedNotification)
    {
        SpeedNotification = speedNotification;
    }

    public void setUpdateStatusNotification(EventSubscription updateStatusNotification)
    {
        UpdateStatusNotification = updateStatusNotification;
    }

    public int getFilesSent()
    {
        return FilesSent;
    }

    public long getDataTransferred()
    {
        return DataTransferred;
    }
}

/*
 * Holds one contact's file-sharing thread view and inbox row, and sends outgoing file messages in
 * order. It follows the same queue-and-drain scheme as ChatNode, but keeps delivery state in a
 * status object owned by each message. Clicking the inbox row opens the files page for this
 * contact.
 */
package intranet;

import android.view.View;

import intranet.Messages.FilesMessage;
import intranet.Messages.MessageDeliveryStatus;
import intranet.UIControls.InboxMessageUI;
import intranet.UIControls.ThreadViewUI;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.Queue;

class FilesNode {
    private boolean sendingInProgress;
    private UserProfile Profile;
    private ThreadViewUI ThreadUI;
    private InboxMessageUI InboxUI;
    private Queue<FilesMessage> unAckedMessages;

    public FilesNode(UserProfile profile){
        Profile =profile;
        unAckedMessages=new ConcurrentLinkedQueue<>();
        ThreadUI=new ThreadViewUI();
        InboxUI=new InboxMessageUI(profile);
        InboxUI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ApplicationUI.getInstance().ShowFiles(Profile);
            }
        });
    }

    public void AddMessage(FilesMessage msg){
        ThreadUI.AddMessage(msg.getUI());
        InboxUI.setLastMessage(msg.getMessageBody());

        // Only outgoing messages are queued and sent; received ones are just displayed.
        if (msg.IsSent()){
            unAckedMessages.add(msg);
            msg.getDeliveryStatus().setStatus(MessageDeliveryStatus.Waiting);
            new Thread(){
                @Override
                public void run() {
                    sendUnAcked();
                }
            }.start();
        }
    }

    /**
     * Synchronized so that a single thread sends queued messages in FIFO order. Later threads find
     * the queue already drained.
     */
    private synchronized void sendUnAcked(){
        if (!sendingInProgress){
            sendingInProgress=true;
            while (unAckedMessages.size()!=0){
                FilesMessage msg= unAckedMessages.remove();

                msg.getDeliveryStatus().setStatus(MessageDeliveryStatus.Sending);

                try {
                    ApplicationCore.getInstance().SendFilesMessage(Profile, msg);

                    // SendFilesMessage can mark the message Failed without throwing. That result
                    // is kept rather than replaced with Sent.
                    if (msg.getDeliveryStatus().getStatus()!=MessageDeliveryStatus.Failed){
                        msg.getDeliveryStatus().setStatus(MessageDeliveryStatus.Sent);
                    }
                }catch (Exception ex){
                    msg.getDeliveryStatus().setStatus(MessageDeliveryStatus.Failed) ;

                    // After one exception, this message and all messages still queued are marked
                    // Failed and not sent in this run.
                    while (unAckedMessages.size()!=0){
                        FilesMessage failure= unAckedMessages.remove();
                        failure.getDeliveryStatus().setStatus(MessageDeliveryStatus.Failed);
                    }
                }
            }

            sendingInProgress=false;
        }
    }

    public View getThreadUI() {
        return ThreadUI;
    }

    public InboxMessageUI getInboxUI() {
        return InboxUI;
    }
}

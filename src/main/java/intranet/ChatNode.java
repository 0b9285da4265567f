/*
 * Holds one contact's chat thread view and inbox row, and sends that contact's outgoing messages
 * in order. AddMessage shows each message in both views. A message whose IsSent is true is also
 * queued and marked Waiting, and a new thread drains the queue through ApplicationCore. Clicking
 * the inbox row opens the chat with this contact.
 */
package intranet;

import android.view.View;

import intranet.Messages.ChatMessage;
import intranet.Messages.MessageDeliveryStatus;
import intranet.UIControls.InboxMessageUI;
import intranet.UIControls.ThreadViewUI;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.Queue;

class ChatNode {
    private boolean sendingInProgress;
    private UserProfile profile;
    private ThreadViewUI ThreadUI;
    private InboxMessageUI InboxUI;
    /**
     * A concurrent queue, because AddMessage adds from the caller's thread while sender threads
     * remove.
     */
    private Queue<ChatMessage> unAckedMessages;

    public ChatNode(UserProfile profile){
        this.profile=profile;
        unAckedMessages=new ConcurrentLinkedQueue<>();
        ThreadUI=new ThreadViewUI();
        InboxUI=new InboxMessageUI(profile);
        InboxUI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ApplicationUI.getInstance().ShowChat(profile);
            }
        });
    }

    public void AddMessage(ChatMessage msg){
        ThreadUI.AddMessage(msg.getUI());
        InboxUI.setLastMessage(msg.getMessageBody());

        // Only outgoing messages are queued; received ones are just displayed.
        if (msg.IsSent()){
            unAckedMessages.add(msg);
            msg.setDeliveryStatus(MessageDeliveryStatus.Waiting);
            new Thread(){
                @Override
                public void run() {
                    sendUnAcked();
                }
            }.start();
        }
    }

    /**
     * Synchronized, so only one thread drains at a time and messages go out in FIFO order. A
     * thread that gets the lock after a drain finds the queue empty and returns.
     */
    private synchronized void sendUnAcked(){
        if (!sendingInProgress){
            sendingInProgress=true;
            while (unAckedMessages.size()!=0){
                ChatMessage msg= unAckedMessages.remove();

                msg.setDeliveryStatus(MessageDeliveryStatus.Sending);

                try {
                    ApplicationCore.getInstance().SendChatMessage(profile, msg);
                    msg.setDeliveryStatus(MessageDeliveryStatus.Sent);
                }catch (Exception ex){
                    msg.setDeliveryStatus(MessageDeliveryStatus.Failed);

                    while (unAckedMessages.size()!=0){
                        ChatMessage failure= unAckedMessages.remove();
                        failure.setDeliveryStatus(MessageDeliveryStatus.Failed);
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

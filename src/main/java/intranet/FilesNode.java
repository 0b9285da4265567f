package intranet;

import android.view.View;

import intranet.Messages.FilesMessage;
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

    public FilesNode(UserProfile id){
        Profile =id;
        unAckedMessages=new ConcurrentLinkedQueue<>();
        ThreadUI=new ThreadViewUI();
        InboxUI=new InboxMessageUI(id);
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

        if (msg.IsSent()){
            unAckedMessages.add(msg);
            // delivery status codes: -2 queued, -3 sending, -4 sent, -1 failed
            msg.getDeliveryStatus().setStatus(-2);
            new Thread(){
                @Override
                public void run() {
                    sendUnAcked();
                }
            }.start();
        }
    }

    private synchronized void sendUnAcked(){
        if (!sendingInProgress){
            sendingInProgress=true;
            while (unAckedMessages.size()!=0){
                FilesMessage msg= unAckedMessages.remove();

                msg.getDeliveryStatus().setStatus(-3);

                try {
                    ApplicationCore.getInstance().SendFilesMessage(Profile, msg);

                    if (msg.getDeliveryStatus().getStatus()!=-1){
                        msg.getDeliveryStatus().setStatus(-4);
                    }
                }catch (Exception ex){
                    msg.getDeliveryStatus().setStatus(-1) ;

                    while (unAckedMessages.size()!=0){
                        FilesMessage failure= unAckedMessages.remove();
                        failure.getDeliveryStatus().setStatus(-1);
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

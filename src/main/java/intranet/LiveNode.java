/*
 * Tracks a peer that expires unless fed: feed resets Life to 3, and the decay thread counts it
 * down.
 */
package intranet;

class LiveNode {
    private String ID;

    public String getID() {
        return ID;
    }

    public String getIP() {
        return IP;
    }

    private String IP;
    private EventSubscription NotifyExpired;
    private int Life;

    public void setNotifyExpired(EventSubscription notifyExpired) {
        NotifyExpired = notifyExpired;
    }

    public void setIP(String IP) {
        this.IP = IP;
    }

    public LiveNode(String id,String ip)
    {
        ID=id;
        IP=ip;
        // The decay thread starts at once from the constructor.
        Life=3;
        new Thread(){
            @Override
            public void run() {
                Decay();
            }
        }.start();
    }

    public void feed()
    {
        Life=3;
    }

    public void Decay()
    {
        // Life drops by one, then the thread sleeps 3 s. Without feed the node expires after about
        // 9 seconds.
        while (Life>0){
            Life--;
            try {
                Thread.sleep(3000);
            }catch (Exception ex){

            }
        }

        try {
            // Passes this node to the subscriber's callback. Without a subscription the call
            // throws, the error is swallowed, and nothing is notified.
            NotifyExpired.getCallback().invoke(NotifyExpired.getSubscriber(),this);
        }catch (Exception ex){

        }
    }
}

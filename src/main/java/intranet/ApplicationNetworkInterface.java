/*
 * ApplicationNetworkInterface finds peers by broadcasting the local ID and sends or receives
 * messages over connections from a ConnectionNode. connect starts the server and a broadcast loop
 * that runs forever. Each broadcast heard registers or refreshes a LiveNode per ID, raises the
 * online callback on first sighting, and later raises the offline callback when the node expires.
 * Outgoing sends find the receiver's IP in AliveNodes, so a peer can be reached only while its
 * broadcasts keep it alive. The callback setters must be called before connect, because incoming
 * events call these subscriptions without checking for null.
 */
package intranet;

import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Hashtable;

public class ApplicationNetworkInterface {

    // Events
    private EventSubscription RequestReceivedNotification;
    private EventSubscription ChatMessageReceivedNotification;
    private EventSubscription FileMessageReceivedNotification;
    private EventSubscription NotificationReceivedNotification;
    private EventSubscription PttMessageReceivedNotification;
    private EventSubscription ContactOnlineNotification;
    private EventSubscription ContactOfflineNotification;

    /**
     * Receives this instance so the node can pass broadcasts and incoming connections back here.
     */
    ConnectionNode networkNode = new ConnectionNode(this);
    /**
     * Maps peer ID to its LiveNode. Only peers present here can be addressed by the send methods.
     */
    Hashtable<String, LiveNode> AliveNodes = new Hashtable<String, LiveNode>();

    private void LoopBroadcast() {
        new Thread() {
            public void run() {
                // The loop never exits. It broadcasts the local ID on the broadcast address of
                // every non-loopback interface address, then sleeps 5000 ms.
                while (true) {
                    try {
                        for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                            for (InterfaceAddress addr : intf.getInterfaceAddresses()) {
                                if (addr.getAddress() != null && !addr.getAddress().isLoopbackAddress()) {
                                    try {
                                        // getBroadcast returns null for IPv6 addresses, so the
                                        // call throws and the inner catch skips that address.
                                        networkNode.broadcast(addr.getBroadcast().getHostAddress(), AppDataFile.GetBytes(AppData.getLocalID()),CommunicationTypes.ID_BROADCAST);
                                    } catch (Exception ex) {
                                    }
                                }
                            }
                        }
                        Thread.sleep(5000);
                    } catch (Exception ex) {

                    }
                }
            }
        }.start();
    }

    /**
     * The payload is the sender's ID in the same byte encoding LoopBroadcast sends. A known ID
     * refreshes its node's liveness and address. A new ID gets a node, an expiry callback and an
     * online notification.
     */
    public void receiveBroadcastMessage(String ip, byte[] data, int type) {
        String id = AppDataFile.GetString(data);

        if (AliveNodes.containsKey(id)) {
            LiveNode node = AliveNodes.get(id);
            node.feed();
            if (node.getIP() != ip)
                node.setIP(ip);
        } else {
            try {
                LiveNode NewAliveNode = new LiveNode(id, ip);
                // The node is stored before the expiry callback and online notification are set
                // up. If either of those throws, the node stays registered without them.
                AliveNodes.put(id, NewAliveNode);
                NewAliveNode.setNotifyExpired(new EventSubscription(this, ApplicationNetworkInterface.class.getMethod("ContactOfflineNotification", LiveNode.class)));
                ContactOnlineNotification.getCallback().invoke(ContactOnlineNotification.getSubscriber(), id);
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Called reflectively when a LiveNode expires, so its name and parameter type must match the
     * lookup in receiveBroadcastMessage. The node is removed even if the offline callback throws.
     */
    public void ContactOfflineNotification(LiveNode dead) {
        try {
            ContactOfflineNotification.getCallback().invoke(ContactOfflineNotification.getSubscriber(), dead.getID());
        } catch (Exception ex) {}
        AliveNodes.remove(dead.getID());
    }

    /**
     * The server is started before broadcasting begins, so peers that learn this ID can connect
     * straight away.
     */
    public void connect() throws Exception {
        networkNode.startServer();
        LoopBroadcast();
    }

    /**
     * attachIP must succeed before attachConnection runs. A draft whose socket is still null after
     * attachConnection means the peer did not answer. On any failure, an opened socket is disposed
     * and the exception is rethrown. The other send methods follow the same steps.
     */
    public void sendChatMessage(NetworkChatMessage draft) throws Exception {
        if (!attachIP(draft))
            throw new Exception("Contact not available.");
        try {
            networkNode.attachConnection(draft);
            if (draft.getSocket() == null)
                throw new Exception("Remote app did not respond.");
            draft.send(null);
        } catch (Exception ex) {
            if (draft.getSocket() != null)
                draft.getSocket().Dispose();
            throw ex;
        }
    }

    /**
     * Wraps an incoming connection in a draft addressed from ID to the local user. receive then
     * reads the message and hands it to the chat callback; errors are swallowed.
     */
    public void receiveChatMessage(Connection connection, String ID) {
        try {
            NetworkChatMessage draft = new NetworkChatMessage();
            draft.setReceiverID(AppData.getLocalID());
            draft.setSenderID(ID);
            draft.setRemoteIP(connection.getRemoteIP());
            draft.setSocket(connection);
            draft.receive(ChatMessageReceivedNotification);
        } catch (Exception ex) {}
    }

    public void sendFileMessage(NetworkFileMessage draft) throws Exception {
        if (!attachIP(draft))
            throw new Exception("Contact not available.");
        try {
            networkNode.attachConnection(draft);
            if (draft.getSocket() == null)
                throw new Exception("Remote app did not respond.");
            draft.send(null);
        } catch (Exception ex) {
            if (draft.getSocket() != null)
                draft.getSocket().Dispose();
            throw ex;
        }
    }

    public void receiveFileMessage(Connection connection, String ID) {
        try {
            NetworkFileMessage draft = new NetworkFileMessage();
            draft.setReceiverID(AppData.getLocalID());
            draft.setSenderID(ID);
            draft.setRemoteIP(connection.getRemoteIP());
            draft.setSocket(connection);
            draft.receive(FileMessageReceivedNotification);
        } catch (Exception ex) {}
    }

    public void sendPttMessage(NetworkPttMessage draft) throws Exception {
        if (!attachIP(draft))
            throw new Exception("Contact not available.");
        try {
            networkNode.attachConnection(draft);
            if (draft.getSocket() == null)
                throw new Exception("Remote app did not respond.");
            draft.send(null);
        } catch (Exception ex) {
            if (draft.getSocket() != null)
                draft.getSocket().Dispose();
            throw ex;
        }
    }

    public void receivePttMessage(Connection connection, String ID) {
        try {
            NetworkPttMessage draft = new NetworkPttMessage();
            draft.setReceiverID(AppData.getLocalID());
            draft.setSenderID(ID);
            draft.setRemoteIP(connection.getRemoteIP());
            draft.setSocket(connection);
            draft.receive(PttMessageReceivedNotification);
        } catch (Exception ex) {}
    }

    public void sendRequest(NetworkRequest request) throws Exception {
        if (!attachIP(request))
            throw new Exception("Contact not available.");
        try {
            networkNode.attachConnection(request);
            if (request.getSocket() == null)
                throw new Exception("Remote app did not respond.");
            request.send(null);
        } catch (Exception ex) {
            if (request.getSocket() != null)
                request.getSocket().Dispose();
            throw ex;
        }
    }

    public void receiveRequest(Connection connection, String senderID) {
        try {
            NetworkRequest request = new NetworkRequest();
            request.setReceiverID(AppData.getLocalID());
            request.setSenderID(senderID);
            request.setRemoteIP(connection.getRemoteIP());
            request.setSocket(connection);
            request.receive(RequestReceivedNotification);
        } catch (Exception ex) {}
    }

    /**
     * Connections of an unknown type are ignored.
     */
    public void receiveUndefinedConnectionRequest(int type, String ID) {

    }

    /**
     * Returns false when the receiver ID is not in AliveNodes, that is, when no broadcast from it
     * has been heard or its node has expired.
     */
    private boolean attachIP(NetworkMessage message) {
        boolean res = false;
        LiveNode node = AliveNodes.get(message.getReceiverID());

        if (node != null) {
            message.setRemoteIP(node.getIP());
            res = true;
        }

        return res;
    }

    public void setOnlineContactNotification(EventSubscription notifyContactOnline) {
        ContactOnlineNotification = notifyContactOnline;
    }

    public void setOfflineContactNotification(EventSubscription notifyContactOffline) {
        ContactOfflineNotification = notifyContactOffline;
    }

    public void setRequestReceivedNotification(EventSubscription notifyRequestReceived) {
        RequestReceivedNotification = notifyRequestReceived;
    }

    public void setChatMessageReceivedNotification(EventSubscription notifyChatMessageReceived) {
        ChatMessageReceivedNotification = notifyChatMessageReceived;
    }

    public void setFileMessageReceivedNotification(EventSubscription notifyFileMessageReceived) {
        FileMessageReceivedNotification = notifyFileMessageReceived;
    }

    public void setNotificationReceivedNotification(EventSubscription notifyNotificationReceived) {
        NotificationReceivedNotification = notifyNotificationReceived;
    }

    public void setPttMessageReceivedNotification(EventSubscription notifyPttMessageReceived) {
        PttMessageReceivedNotification = notifyPttMessageReceived;
    }

}

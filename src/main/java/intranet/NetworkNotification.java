/*
 * Message type carrying only the NOTIFICATION type and base connection state.
 */
package intranet;

class NetworkNotification extends NetworkMessage {
    public NetworkNotification() {
        super(CommunicationTypes.NOTIFICATION);
    }
}

/*
 * Negative int codes for delivery states, compared by value elsewhere.
 */
package intranet.Messages;

public class MessageDeliveryStatus
{
    public static final int Waiting = -2;
    public static final int Sending = -3;
    public static final int Sent = -4;
    public static final int Failed = -1;
}

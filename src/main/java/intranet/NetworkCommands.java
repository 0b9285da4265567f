/*
 * Negative control values written where a chunk length would otherwise go.
 */
package intranet;

class NetworkCommands
{
    public static final int END_OF_SEQUENCE_DATA = -1;
    public static final int CONFIRMATION = -2;
    public static final int CLOSE_CONNECTION = -3;
    public static final int READ_MORE = -4;
}

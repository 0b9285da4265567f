/*
 * Six distinct integer codes, 0 to 5, each naming one kind of communication.
 */
package intranet;

class CommunicationTypes {
    public final static int ID_BROADCAST=0;
    public final static int INSTANT_MESSAGE=1;
    public final static int NOTIFICATION=2;
    public final static int REQUEST=3;
    public final static int FILE_SHARING=4;
    public final static int PTT_MESSAGE=5;
}

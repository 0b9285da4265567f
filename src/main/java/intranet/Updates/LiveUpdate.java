/*
 * Plain holder for one live update's text, link, display count and display time.
 */
package intranet.Updates;

public class LiveUpdate
{
    public String Text;
    public String RedirectUrl;
    public int DisplayCount;
    public int DisplayTime;
}

/*
 * Downloads the update feed as JSON and parses it into LiveUpdate objects kept in a static list
 * shared by every caller. Until Refresh succeeds, getUpdates returns an empty list. Refresh
 * reports failure by returning false, and getDefaultUpdate supplies a fallback entry.
 */
package intranet.Updates;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveUpdates 
{
    static ArrayList<LiveUpdate> updates = new ArrayList();
    static LiveUpdate defaultUpdate = null;
    public static boolean Refresh()
    {
        boolean refreshed = true;
        try
        {
            // -Dintranet.updates points the fetch at another server.
            // The \A delimiter reads the whole body as one token; an empty body throws, so Refresh
            // returns false.
            Scanner s = new Scanner(new URL(System.getProperty("intranet.updates", "https://apps.example") + "/intranet/updates.php?device=android").openConnection().getInputStream()).useDelimiter("\\A");
            JSONObject Json = new JSONObject(s.next());
            // The list is replaced before any entry is parsed, so a failure partway leaves only
            // the entries read so far.
            updates = new ArrayList();
            JSONArray JArray = Json.getJSONArray("Updates");
            for (int i = 0; i < JArray.length(); i++)
            {
                // Each entry is a positional array of text, redirect URL, display count and
                // display time, and a missing or mistyped slot throws.
                JSONArray UpdateJArray = JArray.getJSONArray(i);
                LiveUpdate update = new LiveUpdate();
                update.Text = UpdateJArray.getString(0);
                update.RedirectUrl = UpdateJArray.getString(1);
                update.DisplayCount = UpdateJArray.getInt(2);
                update.DisplayTime = UpdateJArray.getInt(3);
                updates.add(update); 
            }
        }
        catch (Exception e)
        {
            refreshed = false;
        }
        return refreshed;    
    }
    
    /**
     * Returns the shared list itself, and a later Refresh assigns a new list rather than changing
     * one already handed out.
     */
    public static List<LiveUpdate> getUpdates()
    {
        return updates;
    }
    
    public static LiveUpdate getDefaultUpdate()
    {
        // Built on first call, then the same instance is returned every time.
        if (defaultUpdate == null)
        {
            defaultUpdate = new LiveUpdate();
            defaultUpdate.Text = "We had a problem while fetching Live Updates!";
            defaultUpdate.RedirectUrl = "http://apps.example/?id=intranet";
            defaultUpdate.DisplayCount = 1;
            defaultUpdate.DisplayTime = 60;
        }
        return defaultUpdate;
    }
}

/*
 * Serves the updates feed from a local HTTP server and points the app at it through a system
 * property. The test checks that the ticker shows the first update, that a click opens its link,
 * and that the ticker falls back to the default update once the server stops.
 */
package intranet;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import intranet.Updates.LiveUpdates;

@RunWith(RobolectricTestRunner.class)
public class LiveUpdatesTest
{
    @Test
    public void theTickerTypesFetchedUpdatesAndTheDefaultWhenUnreachable() throws Exception
    {
        // Port 0 lets the system choose a free port, and the property built below reads it back.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/intranet/updates.php", exchange ->
        {
            byte[] body = "{\"Updates\": [[\"Lunch at noon\", \"https://example.org/lunch\", 1, 1], [\"Printer fixed\", \"https://example.org/printer\", 1, 1]]}".getBytes(StandardCharsets.UTF_8);
            // The server answers 404 unless the query is exactly device=android, so the ticker
            // only fills if the app asks with that query.
            exchange.sendResponseHeaders("device=android".equals(exchange.getRequestURI().getQuery()) ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("intranet.updates", "http://127.0.0.1:" + server.getAddress().getPort());

        AppTestSupport.setDeviceId("updates-device");
        MainActivity main = AppTestSupport.startApp("Jo");
        TextView ticker = main.findViewById(R.id.LiveUpdateTestView);
        AppTestSupport.waitUntil(() -> ticker.getText().toString().equals("Lunch at noon"), 15);
        // The click opens the link of the update currently shown.
        ticker.performClick();
        Intent link = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.org/lunch", link.getDataString());

        server.stop(0);
        // With the server stopped, fetches fail, and within 20 s the ticker returns to the default
        // update's text.
        AppTestSupport.waitUntil(() -> ticker.getText().toString().equals(LiveUpdates.getDefaultUpdate().Text), 20);
    }
}

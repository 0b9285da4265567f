/*
 * Checks the hotspot helper against the platform Wi-Fi manager. With station Wi-Fi on, the hotspot
 * reads as off. configApState turns station Wi-Fi off. The SSID and password are read from the
 * stored access-point configuration.
 */
package intranet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import intranet.Android.HotspotConfiguration;

@RunWith(RobolectricTestRunner.class)
public class HotspotTest
{
    @Test
    public void theHelperTurnsStationWifiOffAndReadsTheHotspotConfiguration()
    {
        Context context = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration configuration = new WifiConfiguration();
        configuration.SSID = "Office";
        configuration.preSharedKey = "secret-key";
        // The helper should return exactly this stored configuration, not values of its own.
        wifi.setWifiApConfiguration(configuration);
        wifi.setWifiEnabled(true);

        assertFalse(HotspotConfiguration.isApOn(context));
        HotspotConfiguration.configApState(context);
        assertFalse(wifi.isWifiEnabled());
        assertEquals("Office", HotspotConfiguration.getSSID(context));
        assertEquals("secret-key", HotspotConfiguration.getPassword(context));
    }
}

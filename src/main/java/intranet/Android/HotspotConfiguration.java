/*
 * Reads and toggles the device's Wi-Fi hotspot by calling hotspot methods on WifiManager through
 * reflection. Each helper gets the WifiManager from the given Context and swallows any failure,
 * returning false or null instead of throwing. configApState asks isApOn for the current state and
 * requests the opposite, so every successful call flips the hotspot. getSSID and getPassword read
 * two fields of the same hotspot configuration object.
 */
package intranet.Android;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;

public class HotspotConfiguration
{
	public static boolean isApOn(Context context)
	{
		WifiManager wifimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		boolean result=false;
		try {
			    // getDeclaredMethod only finds methods declared on the runtime class itself, and
			    // setAccessible allows a non-public one to be invoked; any failure here leaves
			    // result false.
			    final Method method = wifimanager.getClass().getDeclaredMethod("isWifiApEnabled");
			    method.setAccessible(true);
			    result= (Boolean) method.invoke(wifimanager);
			}
			catch (final Throwable ignored) {}
		return result;

	}
	public static boolean configApState(Context context) 
	{
		
		WifiConfiguration wificonfiguration = null;
		WifiManager wifimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		try{
			if(wifimanager.isWifiEnabled()) {
				wifimanager.setWifiEnabled(false);
			}
			final Method method = wifimanager.getClass().getMethod("setWifiApEnabled", 
			WifiConfiguration.class, Boolean.TYPE);
			// A null configuration is passed, and the state is the inverse of isApOn, so an active
			// hotspot is switched off and an inactive one on; true only means the call did not
			// throw.
			method.invoke(wifimanager, wificonfiguration, !isApOn(context));
			return true;
		}
		catch (Exception e) {
			    return false;
		}
	}
	
	public static String getSSID(Context context)
	{
		WifiConfiguration wifiConfig = null;
		String ssid = null;
		WifiManager wifimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		try {
				Method method = wifimanager.getClass().getMethod("getWifiApConfiguration");
				wifiConfig = (WifiConfiguration) method.invoke(wifimanager);
				// If the hotspot configuration comes back null, this line throws
				// NullPointerException, which is caught, and null is returned.
				ssid = wifiConfig.SSID;
			} catch (Exception e) { }
		return ssid;
	}


	public static String getPassword(Context context)
	{
		WifiConfiguration wifiConfig = null;
		String password = null;
		WifiManager wifimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		try {
				Method method = wifimanager.getClass().getMethod("getWifiApConfiguration");
				wifiConfig = (WifiConfiguration) method.invoke(wifimanager);
				password = wifiConfig.preSharedKey;
			} catch (Exception e) { }
		return password;
	}
}

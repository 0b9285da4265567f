/*
 * Converts IPv4 addresses between dotted text and int form.
 */
package intranet;

import android.text.format.Formatter;

import java.util.regex.Pattern;

class IpHelpers {
    public static String ToIpString(int value){
        return Formatter.formatIpAddress(value);
    }

    public static int ParseIp(String ipAddress){
        String[] quads = ipAddress.split( Pattern.quote("."));
        int ip = 0;
        for (String quad: quads) {
            ip = ip << 8;
            int q = Integer.parseInt(quad);
            ip |= q;
        }
        return ip;
    }
}

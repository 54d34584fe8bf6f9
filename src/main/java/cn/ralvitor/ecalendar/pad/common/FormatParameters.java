/*
 * Joins a Hashtable into key=value& pairs in enumeration order, unencoded; {a=1} gives "a=1&", an
 * empty table an empty string.
 */
package cn.ralvitor.ecalendar.pad.common;

import java.util.Enumeration;
import java.util.Hashtable;

public class FormatParameters {
    public static String getParametersToString(Hashtable<String, String> parameters) {
        Enumeration<String> key = parameters.keys();
        StringBuffer data = new StringBuffer();
        while (key.hasMoreElements()) {
            String k = key.nextElement();
            data.append(k + "=" + parameters.get(k) + "&");
        }
        return data.toString();
    }
}

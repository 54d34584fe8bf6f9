/*
 * Fetches a URL with query parameters over HttpURLConnection and hands back the whole body, either
 * as an in-memory stream or as UTF-8 text. Both public methods go through doGet, which builds the
 * final URL with withParams, checks the status and buffers the answer before the connection is
 * released, so callers never read from the network themselves. getInstance hands out one shared
 * instance.
 */
package cn.ralvitor.ecalendar.pad.manager;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;

/**
 * HTTP GET for the app's services. The parameters are URL-encoded (UTF-8) and appended to the
 * URL; the body is read whole. Any failure, an answer other than 2xx included, throws.
 */
public class NetManagerApache {
    private static NetManagerApache instance = null;

    private NetManagerApache() {
    }

    public static synchronized NetManagerApache getInstance(Context context) {
        if (instance == null) {
            instance = new NetManagerApache();
        }
        return instance;
    }

    public InputStream doGetAsInputstream(String url, Hashtable<String, String> params) throws IOException {
        // The body is already fully in memory, so the returned stream stays readable after the
        // connection is gone.
        return new ByteArrayInputStream(doGet(url, params));
    }

    public String doGetAsString(String url, Hashtable<String, String> params) throws IOException {
        return new String(doGet(url, params), "UTF-8");
    }

    private byte[] doGet(String url, Hashtable<String, String> params) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(withParams(url, params)).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // getResponseCode sends the request; the status is checked before the body is read, so
            // an error page is never returned as data.
            int code = conn.getResponseCode();
            if (code < 200 || code > 299) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int length;
                while ((length = in.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                }
                return out.toByteArray();
            } finally {
                in.close();
            }
        } finally {
            // Releases the connection on every path, the status failure above included.
            conn.disconnect();
        }
    }

    // "a" becomes "a?k=v", "a?" becomes "a?k=v", "a?x=1" becomes "a?x=1&k=v".
    private static String withParams(String url, Hashtable<String, String> params) throws IOException {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        if (url.indexOf('?') < 0) {
            sb.append('?');
        } else if (!url.endsWith("?") && !url.endsWith("&")) {
            sb.append('&');
        }
        boolean first = true;
        // Hashtable iterates in no fixed order, so the pairs may appear in any order; a Hashtable
        // also cannot hold null keys or values.
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (!first) {
                sb.append('&');
            }
            first = false;
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        return sb.toString();
    }
}

/*
 * Rewrites a shopping URL into a tracking link before it is opened. convertUrl fills the static
 * rule table on first use, then picks a rewrite. Some domains have their own converter that
 * appends a parameter or wraps the URL. Domains found in rule are wrapped in a redirect that
 * carries the encoded original. Anything else is sent with device identifiers to a remote jump
 * service, and the response body becomes the URL. Encoding or network failures are printed, and
 * the URL as it stood before the failed step is returned.
 */
package cn.ralvitor.ecalendar.pad.manager;

import android.content.Context;

import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebViewUrlConvert {
    // cps信息
    static Hashtable<String, String> rule = new Hashtable<String, String>();
    /**
     * Both parameter patterns run greedily to the end of the string, so the callers split on "&"
     * to keep only the first parameter's value.
     */
    static Pattern itemNumPattern = Pattern.compile("item_num=.*");
    static Pattern idPattern = Pattern.compile("id=.*");
    /**
     * Lazy match that stops at the first "htm" after "/i". Example: ".../i12345678901.htm" yields
     * "/i12345678901.htm".
     */
    static Pattern htmPattern = Pattern.compile("/i.*?htm");

    // 根据网址匹配linktech的商家标识
    private static String getLinkTechLabel(String url) {
        String label = null;
        // A key matches only when the URL contains "." plus the key, so a host named directly
        // after the scheme, with no subdomain, is not matched. When several keys match, the first
        // in Hashtable's unspecified enumeration order wins.
        if (rule.size() > 0) {
            Enumeration<String> enu = rule.keys();
            while (enu.hasMoreElements()) {
                String key = enu.nextElement();
                if (url.contains("." + key)) {
                    label = rule.get(key);
                    break;
                }
            }
        }
        return label;
    }

    private static void init() {
        rule.put("360buy.com", "360buy");
        rule.put("xiu.com", "zoshow");
        rule.put("amazon.cn", "joyo");
        rule.put("m18.com", "m18");
        rule.put("redbaby.com.cn", "redbaby");
        rule.put("d1.com.cn", "d1bianli");
        rule.put("chinadrtv.com", "chinadrtv");
        rule.put("9dadao.com", "9dadao");
        rule.put("kela.cn", "kela");
        rule.put("xzuan.com", "xzuan");
        rule.put("oohdear.com", "oohdear");
        rule.put("wsyu.com", "wsyu");
        rule.put("icson.com", "icson");
        // Two domain keys share one label, and one key carries a trailing slash, so it matches
        // only when a path follows.
        rule.put("51buy.com", "icson");
        rule.put("etcl.cn/", "etcl");
        rule.put("efeihu.com", "efeihu");
        rule.put("newegg.com.cn", "newegg");
        rule.put("lusen.com", "lusen");
        rule.put("coo8.com", "51mdq");
        rule.put("suning.com", "suning");
        rule.put("lehome.cn", "lehome");
        rule.put("locknlock.com.cn", "locknlock");
        rule.put("lovo.cn", "love");
        rule.put("epiner.com", "epiner");
        rule.put("abs.cn", "abs");
        rule.put("uya100.com", "uya100");
        rule.put("immyhome.com", "immyhome");
        rule.put("idaphne.com", "idaphne");
        rule.put("camelcn.com", "camelcn");
        rule.put("yq1983.com", "yq1983");
        rule.put("paixie.net", "paixie");
        rule.put("taoxie.com", "taoxie");
        rule.put("thelux.cn", "thelux");
        rule.put("sigo.cn", "sigo");
        rule.put("s.cn", "skomart");
        rule.put("513523.com", "fadmad");
        rule.put("yougou.com", "yougou");
        rule.put("gouxie.com", "gouxie");
        rule.put("vsnoon.com", "vsnoon");
        rule.put("aidai.com", "aidai");
        rule.put("htjz.com", "shaobag");
        rule.put("uiyi.cn", "uiyi");
        rule.put("wl.cn", "welan");
        // 书城
        rule.put("99read.com", "99read");
        rule.put("xinhuabookstore.com", "xhbooks");
        rule.put("china-pub.com", "chinapub");
        rule.put("bookschina.com", "bookschina");
        rule.put("99kaoshi.com", "99kaoshi");
        rule.put("258sd.com", "258sd");
        rule.put("beifabook.com", "beifa");
        rule.put("bookuu.com", "bookuu");
    }

    /**
     * 返回cps的网址
     * 
     * @param url
     *            网址
     * @param ttid
     *            渠道ID
     * @param imsi
     *            IMSI号码
     * @param imei
     *            IMEI号码
     * @param sid
     *            淘宝链接附加的跟踪ID
     * @return
     */
    public static String convertUrl(Context context, String url, String ttid, String imsi, String imei, String sid) {
        String label = null;
        if (rule.size() == 0) {
            init();
        }
        label = getLinkTechLabel(url);

        // Branch order decides the rewrite. The domains tested here never reach the label wrapper,
        // even if a rule key also matches them.
        if (url.contains("taobao.com") || url.contains("m.tmall.com")) {
            url = convertTaobao(context, url);
            // Device parameters are added only when ttid is non-null and the URL has no "ttid",
            // checked after convertTaobao may have replaced it. Example: "...?id=1" becomes
            // "...?id=1&sid=S&imei=E&imsi=M&ttid=T". A null sid, imei or imsi is written as the
            // text "null".
            if (ttid != null) {
                if (!url.contains("ttid")) {
                    if (url.contains("?")) {
                        url += "&";
                    } else {
                        url += "?";
                    }
                    url += "sid=" + sid + "&";
                    url += "imei=" + imei + "&";
                    url += "imsi=" + imsi + "&";
                    url += "ttid=" + ttid;
                }
            }
        } else if (url.contains("yihaodian.com") || url.contains("1haodian.com")) {
            url = convertYihaodian(url);
        } else if (url.contains("vancl.com")) {
            url = convertVancl(url);
        } else if (url.contains("letao.com")) {
            url = convertLetao(url);
        } else if (url.contains("dangdang.com")) {
            url = convertDangdang(url);
        } else if (url.contains("mbaobao.com") || url.contains("maibaobao.com")) {
            url = convertMbaobao(url);
        } else {
            if (label != null) {
                try {
                    // 加cps信息
                    url = "http://click.linktech.cn/?m=" + label + "&a=YOUR_LINKTECH_AFFILIATE_ID&l=99999&l_cd1=0&l_cd2=1&tu="
                            + URLEncoder.encode(url, "utf-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // imei and imsi must be non-null here, because Hashtable.put throws
                // NullPointerException on null values outside any try; a null ttid is left out.
                Hashtable<String, String> data = new Hashtable<String, String>();
                data.put("url", url);
                data.put("imei", imei);
                data.put("imsi", imsi);
                data.put("sid", "t" + imei);
                if (ttid != null) data.put("ttid", ttid);
                data.put("redirect", "client");

                // 判断淘客
                NetManagerApache mNetworkManager = NetManagerApache.getInstance(context);
                try {
                    // 加cps信息
                    url = mNetworkManager.doGetAsString("http://youhui.cn/Jump.jsp?", data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return url;
    }

    /**
     * Looks for an item id in this order: an id parameter, then an item_num parameter, then an
     * "/i...htm" path segment. Example: "?id=12345678901&x=1" matches "id=12345678901&x=1", which
     * is split to "id=12345678901" and stripped to "12345678901".
     */
    public static String convertTaobao(Context context, String url) {
        String id = "";
        if (url.contains("?id=") || url.contains("&id=")) {
            Matcher m = idPattern.matcher(url);
            if (m.find()) {
                id = m.group().split("&")[0].replace("id=", "");
            }
        } else if (url.contains("?item_num=") || url.contains("&item_num=")) {
            Matcher m = itemNumPattern.matcher(url);
            if (m.find()) {
                id = m.group().split("&")[0].replace("item_num=", "");
            }
        } else {
            Matcher m = htmPattern.matcher(url);

            if (m.find()) {
                // replace removes every occurrence, so "/i123.htm" becomes "123".
                id = m.group().replace("/i", "").replace(".htm", "");
            }
        }
        // id starts as "", so when no pattern matches, or the id has 9 characters or fewer, the
        // jump service is skipped and url comes back unchanged.
        if (id != null && id.length() > 9) {
            Hashtable<String, String> data = new Hashtable<String, String>();
            data.put("url", url);
            data.put("redirect", "client");

            // 判断淘客
            NetManagerApache mNetworkManager = NetManagerApache.getInstance(context);
            try {
                // 加cps信息
                url = mNetworkManager.doGetAsString("http://youhui.cn/Jump.jsp?", data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return url;
    }

    public static String convertYihaodian(String url) {
        if (url.contains("?")) {
            url += "&";
        } else {
            url += "?";
        }
        url += "tracker_u=YOUR_YIHAODIAN_TRACKER_ID";
        return url;
    }

    /**
     * Same query-joining rule as convertYihaodian, with a source parameter.
     */
    public static String convertVancl(String url) {
        if (url.contains("?")) {
            url += "&";
        } else {
            url += "?";
        }
        url += "source=YOUR_CPS_SOURCE";
        return url;
    }

    /**
     * Same query-joining rule, with the same source value as convertVancl.
     */
    public static String convertLetao(String url) {
        if (url.contains("?")) {
            url += "&";
        } else {
            url += "?";
        }
        url += "source=YOUR_CPS_SOURCE";
        return url;
    }

    public static String convertDangdang(String url) {
        // url is encoded as the value of backurl, so any query it carries stays inside it.
        try {
            url = "http://union.dangdang.com/transfer.php?from=YOUR_DANGDANG_UNION_ID&ad_type=10&sys_id=1&backurl=" + URLEncoder.encode(url, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    public static String convertMbaobao(String url) {
        // url is encoded as the value of url, so its own query stays inside it and cps_cpid
        // belongs to the outer link.
        try {
            url = "http://cl.mbaobao.com/?url=" + URLEncoder.encode(url, "utf-8") + "&cps_cpid=YOUR_MBAOBAO_CPID";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }
}

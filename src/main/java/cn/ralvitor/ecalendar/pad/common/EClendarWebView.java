/*
 * Opens a link inside a WebView after first resolving it through a remote jump service on a
 * background thread. onCreate reads the link and title from the intent extras. init wires the
 * views and, for a non-empty link, starts getJumpToUrl; its result comes back as message 5 to the
 * Handler, which loads it on the UI thread. Page progress also flows through the Handler, swapping
 * the title bar for a progress bar while a page loads. nowStep counts in-page navigations so the
 * back button can step back through them and close the activity at the start.
 */
package cn.ralvitor.ecalendar.pad.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ralvitor.ecalendar.pad.R;
import cn.ralvitor.ecalendar.pad.config.Preferences;
import cn.ralvitor.ecalendar.pad.manager.NetManagerApache;
import cn.ralvitor.ecalendar.pad.manager.WebViewUrlConvert;

import java.util.Hashtable;

@SuppressWarnings("deprecation")
public class EClendarWebView extends Activity {
    private String ttid = "YOUR_TTID";
    /**
     * The two parts are sent concatenated as the single ttid parameter.
     */
    private String ttid2 = "@zhwnl_android_3.2.0";

    private WebView webView;
    private Button btn_back;
    private TextView tv_title_name;
    private ProgressBar pb;
    private LinearLayout ll_title;

    private String url = "";
    private String title = "";
    private String price = "";
    private String picurl = "";
    private int nowStep = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.webview);

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            url = bundle.getString("linkUrl");
            title = bundle.getString("title");
            price = bundle.getString("price");
            picurl = bundle.getString("picurl");
            // Missing extras become empty strings, so later equals and setText calls need no null
            // checks; without a bundle the field defaults apply.
            if (url == null) {
                url = "";
            }
            if (title == null) {
                title = "";
            }
            if (price == null) {
                price = "";
            }
            if (picurl == null) {
                picurl = "";
            }
        }
        init();

    }

    private void init() {
        webView = (WebView) findViewById(R.id.view1);

        ll_title = (LinearLayout) this.findViewById(R.id.linear_title);

        pb = (ProgressBar) findViewById(R.id.progressBar1);

        btn_back = (Button) findViewById(R.id.button1);
        btn_back.setOnClickListener(onClick());

        tv_title_name = (TextView) findViewById(R.id.webview_title_name);
        tv_title_name.setText(title);

        WebSettings mWebSettings = webView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(new WebViewClient() {
            // Every navigation inside the page is taken over: it counts one step for the back
            // button and goes through loadUrl, so .apk links leave the WebView. Returning true
            // stops the WebView from loading the link itself.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                nowStep++;
                loadUrl(webView, url);
                return true;
            }

        });
        webView.setWebChromeClient(new WebChromeClient() {

            public void onProgressChanged(WebView view, int newProgress) {
                // Progress 100 sends message 2, which restores the title bar; other values send
                // message 1 with the percentage in arg1.
                if (newProgress == 100) {
                    handler.sendEmptyMessage(2);
                } else {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.arg1 = newProgress;
                    handler.sendMessage(msg);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        if (!url.equals("")) {
            String imei = Preferences.getInstance(this).getUserImei();
            String imsi = Preferences.getInstance(this).getUserImsi();
            getJumpToUrl(this, url, ttid + ttid2, imei, imsi);
        }
    }

    private View.OnClickListener onClick() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.button1:
                        nowStep--;
                        // For example, after one in-page link nowStep is 2. The first back press
                        // makes it 1 and goes back, and the second makes it 0 and finishes; with
                        // no history the activity finishes at once.
                        if (nowStep < 1 || !webView.canGoBack()) {
                            finish();
                        } else {
                            if (webView.canGoBack()) {
                                webView.goBack();
                            }
                        }
                        break;
                }
            }
        };
    }

    public void loadUrl(WebView wv, String url) {
        // Links ending in .apk are handed to another app via ACTION_VIEW instead of loading in the
        // page.
        if (url.endsWith(".apk")) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } else {
            // The title bar is hidden while a page loads and returns when progress reaches 100.
            ll_title.setVisibility(android.view.View.GONE);
            pb.setVisibility(android.view.View.VISIBLE);
            pb.setProgress(0);

            wv.loadUrl(url);
        }
    }

    public void getJumpToUrl(final Context ctx, final String oldUrl, final String ttid,
            final String imei, final String imsi) {
        new Thread() {
            public void run() {
                // Hashtable rejects null values, so a null imei or imsi makes put throw, and the
                // fallback below loads the link unchanged.
                Hashtable<String, String> table = new Hashtable<String, String>();
                try {
                    table.put("url", oldUrl);
                    table.put("imei", imei);
                    table.put("imsi", imsi);
                    table.put("sid", "t" + imei);
                    table.put("ttid", ttid);
                    table.put("redirect", "client");

                    String url = NetManagerApache.getInstance(ctx).doGetAsString(
                            "http://youhui.cn/Jump.jsp?", table);
                    // WebViewUrlConvert rewrites the service's reply with the same identifiers
                    // before it is loaded.
                    url = WebViewUrlConvert.convertUrl(ctx, url, ttid, imsi, imei, "t" + imei);

                    Message msg = new Message();
                    msg.what = 5;
                    msg.obj = url;
                    // The WebView is driven from the UI thread, so the result goes to the handler
                    // instead of being loaded from this thread.
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    // the link as given, unconverted, rather than an empty page
                    handler.sendMessage(handler.obtainMessage(5, oldUrl));
                }
            }
        }.start();
    }

    /**
     * Message codes: 1 sets the progress from arg1, 2 ends the loading display, and 5 loads the
     * URL in obj.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 1:
                    pb.setProgress(msg.arg1);
                    break;
                case 2:
                    pb.setVisibility(android.view.View.GONE);
                    ll_title.setVisibility(android.view.View.VISIBLE);
                    break;
                case 5:
                    String turl = (String) msg.obj;
                    loadUrl(webView, turl);
                    break;
                default:
                    break;
            }
        }
    };
}

/*
 * Shows a web page in a WebView with JavaScript enabled, under a custom action bar. onCreateView
 * sets a default title and a close icon, inflates the layout, sets up the WebView, then calls
 * initView. initView reads a string map from the "FRAGMENT_PARAMS" argument for the URL and an
 * optional title, updates the bar, and loads the page. With no arguments at all, nothing is loaded
 * and the default bar stays.
 */
package com.peldebex.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.peldebex.tripple.BaseActivity;
import com.peldebex.tripple.R;

import java.util.HashMap;

public class WebViewFragment extends BaseFragment {

    /**
     * Keys looked up in the FRAGMENT_PARAMS map.
     */
    public final static String URL = "url";
    public final static String SCREEN_TITLE = "title";

    private WebView webView;
    private BaseActivity parentAct;

    public WebViewFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        ((BaseActivity) getActivity()).initCustomActionBar().setTitle(R.string.friend_title)
                .setImageActionLeft(R.drawable.ico_nav_close_black_selector,
                        (BaseActivity) getActivity());
        setContentView(inflater.inflate(R.layout.fragment_webview, container, false));

        webView = (WebView) findViewById(R.id.wv_webview);

        WebSettings webSettings = webView.getSettings();
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());

        webSettings.setJavaScriptEnabled(true);

        // Stored before initView, which uses it to rebuild the action bar.
        parentAct = (BaseActivity) getActivity();
        initView();

        return getContentView();
    }

    @Override
    protected void initView() {
        Bundle bundle = getArguments();
        String url = null;
        String screen_title = null;
        if (bundle != null) {

            if (bundle.getSerializable("FRAGMENT_PARAMS") != null) {
                HashMap<String, String> hashMap = (HashMap<String, String>) bundle.getSerializable("FRAGMENT_PARAMS");
                if (hashMap.get(SCREEN_TITLE) != null) {
                    screen_title = hashMap.get(SCREEN_TITLE);
                }
                if (hashMap.get(URL) != null) {
                    url = hashMap.get(URL);
                } else {
                    // A missing URL becomes an empty string, and that is still passed to loadUrl.
                    url = "";
                }
            } else {
                // Arguments without the map throw. No arguments at all skip this block, leave url
                // null, and load nothing.
                throw new IllegalStateException("Web page url must be included!");
            }
            // SCREEN_TITLE, when given, must be a decimal string resource id, because it is parsed
            // as an int; without it the title set in onCreateView stays. The close icon is
            // replaced by a back arrow.
            parentAct.initCustomActionBar().setTitle(screen_title != null
                    ? Integer.parseInt(screen_title) : R.string.friend_title)
                    .setImageActionLeft(R.drawable.ico_arrow_left_black_selector,
                            parentAct);
        }

        if (url != null) {
            webView.loadUrl(url);
        }
    }
}

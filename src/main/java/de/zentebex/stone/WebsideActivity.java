/*
 * Shows one fixed web page in a WebView with JavaScript and automatic image loading turned on. The
 * MyBrowser client loads every clicked link in the same view instead of handing it to another app.
 */
package de.zentebex.stone;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebsideActivity extends AppCompatActivity {

    private static final String LOG_TAG = WebsideActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webside);

        WebView myBrowser = findViewById(R.id.myWebSide);
        myBrowser.setWebViewClient(new MyBrowser());
        myBrowser.getSettings().setJavaScriptEnabled(true);
        myBrowser.getSettings().setLoadsImagesAutomatically(true);
        myBrowser.getSettings().setJavaScriptEnabled(true);
        myBrowser.loadUrl("https://stones.example/26-2/");
    }

    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true means the WebView itself handles every
            // navigation.
            view.loadUrl(url);
            return true;
        }
    }
}

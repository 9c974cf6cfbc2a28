/*
 * Loads the address from the intent's "url" extra into the WebView of the in_app_browser layout.
 */
package greyhound.xh.m;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the page given in the "url" extra inside the app.
 */
public class InAppBrowserActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.in_app_browser);
        WebView webView = findViewById(R.id.webView);
        // With a plain WebViewClient set, links the page follows stay in this WebView instead of
        // being handed to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}

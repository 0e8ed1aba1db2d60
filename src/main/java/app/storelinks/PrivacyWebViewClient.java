/*
 * Keeps clicked links inside the WebView by loading them there and returning true to stop the
 * default handling.
 */
package app.storelinks;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class PrivacyWebViewClient extends WebViewClient {
    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String str) {
        if (str != null) {
            webView.loadUrl(str);
        }
        return true;
    }
}

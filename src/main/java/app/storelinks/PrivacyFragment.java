/*
 * Shows a web page in a WebView inside a fragment, with the address supplied through the arguments
 * bundle. newInstance stores the address and a section number. onCreate reads the address back
 * before onCreateView loads it, since the fragment lifecycle runs onCreate first.
 */
package app.storelinks;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.privilia.android.myglocations.R;

public class PrivacyFragment extends Fragment {
    /**
     * Holds the page address copied from the arguments; it stays null until onCreate finds
     * arguments.
     */
    public String url;

    public static PrivacyFragment newInstance(String str, int i) {
        PrivacyFragment privacyFragment = new PrivacyFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("section_number", i);
        bundle.putString("url", str);
        privacyFragment.setArguments(bundle);
        return privacyFragment;
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_privacy_and_agreement, viewGroup, false);
        WebView webView = (WebView) inflate.findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        // The client loads clicked links inside this same WebView rather than handing them to
        // another app.
        webView.setWebViewClient(new PrivacyWebViewClient());
        webView.loadUrl(this.url);
        return inflate;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle bundle2 = this.getArguments();
        // Arguments are absent when the fragment is built without newInstance; url then stays null
        // for the load in onCreateView.
        if (bundle2 != null) {
            bundle2.getInt("section_number");
            this.url = this.getArguments().getString("url");
        }
    }
}

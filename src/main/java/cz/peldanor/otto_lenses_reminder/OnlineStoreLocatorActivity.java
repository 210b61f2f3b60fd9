package cz.peldanor.otto_lenses_reminder;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Sellers tab of the HU target: the online store locator in a web view.
 */
public class OnlineStoreLocatorActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_online_store_locator);

		WebView webView = (WebView) findViewById(R.id.webView);
		// A WebView has JavaScript off by default, so it is switched on here.
		webView.getSettings().setJavaScriptEnabled(true);
		// odkazy se otviraji ve stejnem web view, ne v prohlizeci
		webView.setWebViewClient(new WebViewClient());
		// The address is the hu_store_locator_url string resource, so it is changed there.
		webView.loadUrl(getResources().getString(R.string.hu_store_locator_url));
	}
}

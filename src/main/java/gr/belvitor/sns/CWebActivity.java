/*
 * Shows a tutorial web page in a WebView with JavaScript on and mixed HTTP/HTTPS content allowed,
 * keeping every followed link inside the view.
 */
package gr.belvitor.sns;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import gr.belvitor.sns.eos.WizartFotoSelectType.ModalDlgSelectType;

public class CWebActivity extends ParentFromMainAndViewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_web);
		String m_url = "https://vendor.example/tutorials/";
		WebView myWebView = this.findViewById(R.id.idWeb);
		new ModalDlgSelectType();
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		// Loading each link here and returning true keeps navigation in this WebView instead of
		// handing it to another app.
		myWebView.setWebViewClient(new WebViewClient() {
			@Override  public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		myWebView.loadUrl(String.valueOf(Uri.parse(m_url)));
	}
	@Override
	public void onBackPressed() {

		WebView myWebView = findViewById(R.id.idWeb);
		myWebView.destroy();
		finish();
	}

}

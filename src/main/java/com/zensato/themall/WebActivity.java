/*
 * Shows either a web address or an HTML string in a WebView under the inherited title bar. The
 * title, address and markup all come from the intent extras, which must be present. A progress bar
 * is visible from the start of each page load until the page finishes.
 */
package com.zensato.themall;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.cyveto.ae.LuluLife.R;

public class WebActivity extends TitledActivity {
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);
		
		setTitlebar(getIntent().getExtras().getString("title"));
		
		WebView webview = (WebView)findViewById(R.id.webWebview);
		
		final ProgressBar progress = (ProgressBar)findViewById(R.id.webProgress);
		
		webview.setWebViewClient(new WebViewClient() {
			@Override public void onPageStarted(WebView view, String url, Bitmap favicon)  {
				super.onPageStarted(view, url, favicon);
				progress.setVisibility(View.VISIBLE);
			}
			
			@Override public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progress.setVisibility(View.GONE);
			}
		});
		
		String url = getIntent().getExtras().getString("loaduri");
		// "loaduri" takes precedence. Without it, "loaddata" is rendered as text/html with no
		// encoding given.
		if (url == null) {
			webview.loadData(getIntent().getExtras().getString("loaddata"), 
					"text/html", null);
		} else {
			webview.loadUrl(url);
		}
	}	
}

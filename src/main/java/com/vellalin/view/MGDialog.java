/*
 * A dialog without a title whose whole content is one WebView. The url given to the constructor is
 * loaded in onCreate, which runs the first time the dialog is shown.
 */
package com.vellalin.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vellalin.listener.PaymentListener;

/**
 * The payment dialog: a WebView that loads the payment page when the dialog is shown.
 */
public class MGDialog extends Dialog {

	private String url;

	private WebView webView;

	public MGDialog(Context context, boolean isLandscape, String url, PaymentListener listener) {
		super(context);
		this.url = url;
		webView = new WebView(context);
	}

	public void setWebViewClient(WebViewClient client) {
		// Set it before show() to handle the page's navigation; the WebView exists from
		// construction.
		webView.setWebViewClient(client);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(webView);
		webView.loadUrl(url);
	}
}

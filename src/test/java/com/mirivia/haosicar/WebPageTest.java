/*
 * Tests the web page screen opened from the home entry: its title, loaded URL and error overlay,
 * and how its WebViewClient routes links. The overlay stays up until a page finishes without an
 * error.
 */
package com.mirivia.haosicar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;

/** The web page. */
public class WebPageTest extends AppTestBase {

	@Test
	public void loadsTheUrlTelLinksOpenTheDiallerAndBackCloses() {
		WebDialogActivity w = start(WebDialogActivity.class, HomeTest.webPage(HomeTest.home()));
		assertEquals("加盟好四餐车", ((TextView) w.findViewById(R.id.title)).getText().toString());
		WebView web = w.findViewById(R.id.webView);
		String url = backend.url() + "/home/App/H5/join";
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// The error overlay starts visible and is hidden only once onPageFinished arrives.
		assertEquals(View.VISIBLE, w.findViewById(R.id.error_layout).getVisibility());
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.onPageFinished(web, url);
		assertEquals(View.GONE, w.findViewById(R.id.error_layout).getVisibility());

		// A tel: link is handled, not loaded: it opens an ACTION_VIEW with the same URI. Any other
		// link is handled by loading it into the same WebView.
		assertTrue(client.shouldOverrideUrlLoading(web, "tel:4008001001"));
		Intent dial = nextStarted(w);
		assertEquals(Intent.ACTION_VIEW, dial.getAction());
		assertEquals("tel:4008001001", dial.getDataString());
		assertTrue(client.shouldOverrideUrlLoading(web, backend.url() + "/home/App/H5/help"));
		assertEquals(backend.url() + "/home/App/H5/help", shadowOf(web).getLastLoadedUrl());

		// The back key finishes the screen.
		w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(w.isFinishing());
	}

	@Test
	public void aFailedLoadKeepsTheRetryShown() {
		WebDialogActivity w = start(WebDialogActivity.class, HomeTest.webPage(HomeTest.home()));
		WebView web = w.findViewById(R.id.webView);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// An error before the page finishes keeps the overlay up. Tapping the retry image clears
		// the error, so the next finished load hides it.
		client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", "x");
		client.onPageFinished(web, "x");
		assertEquals(View.VISIBLE, w.findViewById(R.id.error_layout).getVisibility());
		assertTrue(w.findViewById(R.id.errorImage).performClick());
		client.onPageFinished(web, "x");
		assertEquals(View.GONE, w.findViewById(R.id.error_layout).getVisibility());
	}
}

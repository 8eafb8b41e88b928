/*
 * Shows a web page in a WebView, taking the title and URL from the launching intent's "title" and
 * "urlpath" extras. A shared error layout is used first as a loading spinner and then as a
 * tap-to-retry icon. Loading starts in initEvents, and the WebViewClient ends the loading state
 * when a page finishes or fails.
 */
package com.mirivia.haosicar;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 网页显示Activity
 *
 */
public class WebDialogActivity extends BaseActivity {
	
	private TextView errorMsg;
	private ImageView errorImage;
	private AnimationDrawable animationDrawable;
	
	private WebView webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_dialog);
		initViews();
		initEvents();
	}
	
	@Override
	protected void initViews() {
		errorMsg = (TextView) findViewById(R.id.errorMsg);
		errorImage = (ImageView) findViewById(R.id.errorImage);
		// Retry reloads the same intent URL and puts the layout back into its loading state.
		errorImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				initWeb();
			}
		});
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getIntent().getStringExtra("title"));
		ImageButton left_imgbtn = (ImageButton) findViewById(R.id.left_imgbtn);
		left_imgbtn.setImageResource(R.drawable.back_btn);
		left_imgbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.no_move, R.anim.right_out);
			}
		});
		left_imgbtn.setVisibility(View.VISIBLE);
        // 获取webView
		webView = (WebView) findViewById(R.id.webView);
	}
	
	/** webView加载 */
	private void initWeb(){
		showLoadingImg();
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(getIntent().getStringExtra("urlpath"));
		MyWebViewClient myWebViewClient = new MyWebViewClient();
		// With a custom client set, link navigation stays inside this WebView instead of going to
		// an external browser, apart from the tel: links handled below.
		webView.setWebViewClient(myWebViewClient);
	}
	
	@Override
	protected void initEvents() {
		initWeb();
	}
	
	/** loading加载 */
	private void showLoadingImg(){
		findViewById(R.id.error_layout).setVisibility(View.VISIBLE);
		errorMsg.setVisibility(View.GONE);
		errorImage.setVisibility(View.VISIBLE);
		errorImage.setBackgroundResource(R.drawable.waiting);
		errorImage.setClickable(false);
        animationDrawable = (AnimationDrawable) errorImage.getBackground();  
        animationDrawable.start();
	}
	
	private void stopLoadingImg(){
		errorImage.setBackgroundResource(R.drawable.loading_fail);
		errorImage.setClickable(true);
		errorMsg.setVisibility(View.VISIBLE);
		animationDrawable.stop();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.no_move, R.anim.right_out);
			break;
		default:
			break;
		}
		return false;
	}
	
	
	/**内部类*/
	private class MyWebViewClient extends WebViewClient{
		@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if(url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, 
                        Uri.parse(url));
                startActivity(intent);
            } else {
                view.loadUrl(url);
            }
            return true;
        }
		@Override
		public void onPageFinished(WebView view, String url) {
			// 加载失败时 onReceivedError 已显示错误布局, 保留它
			if (!errorImage.isClickable()) {
				findViewById(R.id.error_layout).setVisibility(View.GONE);
			}
			stopLoadingImg();
		}
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Shows the error layout and makes the icon clickable. onPageFinished, which may
			// follow, reads that clickable state to decide whether to keep the layout visible.
			findViewById(R.id.error_layout).setVisibility(View.VISIBLE);
			stopLoadingImg();
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}
}

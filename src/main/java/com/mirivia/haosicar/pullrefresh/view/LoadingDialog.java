/*
 * Dialog with the my_dialog style and the loading layout. The message is set at construction and
 * can be changed later through setText.
 */
package com.mirivia.haosicar.pullrefresh.view;

import android.app.Dialog;
import android.content.Context;

import com.mirivia.haosicar.R;

/**
 * 加载中的对话框
 */
public class LoadingDialog extends Dialog {

	private HandyTextView mHtvText;

	public LoadingDialog(Context context, String text) {
		super(context, R.style.my_dialog);
		setContentView(R.layout.common_loading_diloag);
		mHtvText = (HandyTextView) findViewById(R.id.loadingdialog_htv_text);
		setText(text);
	}

	public void setText(String text) {
		mHtvText.setText(text);
	}
}

package com.mirivia.haosicar.activity.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mirivia.haosicar.BaseActivity;
import com.mirivia.haosicar.MyApplication;
import com.mirivia.haosicar.R;
import com.mirivia.haosicar.bo.util.BusinessProcessor;
import com.mirivia.haosicar.bo.util.ResultBean;
import com.mirivia.haosicar.enums.ErrorCodeEnum;

import java.util.Map;

/**
 * 修改登录密码
 */
public class ModifyLoginPwd extends BaseActivity {
	private EditText old_pwd;
	private EditText new_pwd;
	private EditText re_new_pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_login_pwd);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.title)).setText("修改登录密码");
		ImageButton left_imgbtn = (ImageButton) findViewById(R.id.left_imgbtn);
		left_imgbtn.setImageResource(R.drawable.back_btn);
		left_imgbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.no_move, R.anim.right_out);
			}
		});
		left_imgbtn.setVisibility(View.VISIBLE);

		old_pwd = (EditText) findViewById(R.id.old_pwd);
		new_pwd = (EditText) findViewById(R.id.new_pwd);
		re_new_pwd = (EditText) findViewById(R.id.re_new_pwd);
	}

	@Override
	protected void initEvents() {
		findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passwords are not trimmed, so spaces are kept exactly as typed.
				String oldPwd = old_pwd.getText().toString();
				String newPwd = new_pwd.getText().toString();
				if (TextUtils.isEmpty(oldPwd)) {
					showCommonToast("请输入原密码");
				} else if (TextUtils.isEmpty(newPwd)) {
					showCommonToast("请输入新密码");
				} else if (!newPwd.equals(re_new_pwd.getText().toString())) {
					showCommonToast("两次输入的新密码不一致");
				} else {
					modifyPwd(oldPwd, newPwd);
				}
			}
		});
	}

	private void modifyPwd(String oldPwd, String newPwd) {
		showLoadingDialog(null);
		// The argument order must match UserBO.modifyPwd (userId, sessionId, oldPwd, newPwd),
		// since BusinessProcessor matches methods by name and count only.
		BusinessProcessor.asyncHandle("userBO", "modifyPwd", new Object[] {
				MyApplication.getCurrentUser().getUserId(),
				MyApplication.getCurrentUser().getSessionId(), oldPwd, newPwd }, new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				// The map content is never read; only isSuccess decides the outcome.
				ResultBean<Map<String, String>> result = (ResultBean<Map<String, String>>) msg.obj;
				dismissLoadingDialog();
				if (result.isSuccess()) {
					Toast.makeText(ModifyLoginPwd.this, "密码修改成功", Toast.LENGTH_SHORT).show();
					finish();
					overridePendingTransition(R.anim.no_move, R.anim.right_out);
				} else {
					ErrorCodeEnum.showErrorMsg(result, ModifyLoginPwd.this);
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back closes with the same right-out animation as the title button.
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.no_move, R.anim.right_out);
			break;
		}
		return false;
	}
}

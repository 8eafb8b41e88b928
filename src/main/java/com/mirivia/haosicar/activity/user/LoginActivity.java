package com.mirivia.haosicar.activity.user;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.mirivia.haosicar.BaseActivity;
import com.mirivia.haosicar.MainActivity;
import com.mirivia.haosicar.MyApplication;
import com.mirivia.haosicar.R;
import com.mirivia.haosicar.bo.util.BusinessProcessor;
import com.mirivia.haosicar.bo.util.ResultBean;
import com.mirivia.haosicar.entity.UserInfo;
import com.mirivia.haosicar.entity.db.CurrentUserDbHelper;
import com.mirivia.haosicar.enums.ErrorCodeEnum;
import com.mirivia.haosicar.util.SharedConfig;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity {
	private EditText username;
	private EditText password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
	}

	@Override
	protected void initEvents() {
		findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = username.getText().toString().trim();
				// The user name is trimmed but the password is not, so leading or trailing spaces
				// are sent as part of it.
				String pwd = password.getText().toString();
				if (TextUtils.isEmpty(name)) {
					showCommonToast("请输入用户名");
				} else if (TextUtils.isEmpty(pwd)) {
					showCommonToast("请输入密码");
				} else {
					login(name, pwd);
				}
			}
		});
	}

	private void login(String name, String pwd) {
		showLoadingDialog(null);
		BusinessProcessor.asyncHandle("userBO", "login", new Object[] { name, pwd }, new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				ResultBean<UserInfo> result = (ResultBean<UserInfo>) msg.obj;
				dismissLoadingDialog();
				if (result.isSuccess()) {
					UserInfo user = result.getData();
					// 保存当前登录用户
					CurrentUserDbHelper db = new CurrentUserDbHelper(LoginActivity.this);
					// Checks whether this user already has a local row. A repeat login updates
					// that row, and a first login inserts one.
					Cursor cursor = db.select(user.getUserId());
					if (cursor.getCount() > 0) {
						db.reLoginUpdate(user);
					} else {
						db.insert(user);
					}
					cursor.close();
					db.close();
					// Saves the logged-in user's id under db_userId. commit writes synchronously,
					// before MainActivity starts.
					new SharedConfig(LoginActivity.this).GetConfig().edit().putString("db_userId", user.getUserId()).commit();
					// Set before MainActivity starts, so screens reading
					// MyApplication.getCurrentUser() get this user and session.
					MyApplication.setCurrentUser(user);
					startActivity(new Intent(LoginActivity.this, MainActivity.class));
					// Finishing removes the login screen from the back stack.
					finish();
					overridePendingTransition(R.anim.right_in, R.anim.no_move);
				} else {
					ErrorCodeEnum.showErrorMsg(result, LoginActivity.this);
				}
			}
		});
	}
}

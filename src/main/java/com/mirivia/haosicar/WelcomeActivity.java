/*
 * Splash screen that sizes two images to the screen width, then asks the "configBO" "update" call
 * whether the installed version needs updating. A mandatory update shows a dialog whose only
 * choices are updating or quitting. An optional update is offered again when the server version
 * differs from the last dismissed one, or when seven days have passed since the dismissal. With no
 * prompt due, or when the check fails, goNext waits 1.5 seconds and opens the login or main screen
 * depending on whether a user ID is stored. Choosing update downloads the package on a background
 * thread and launches the system installer.
 */
package com.mirivia.haosicar;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.InstrumentedActivity;

import com.mirivia.haosicar.activity.user.LoginActivity;
import com.mirivia.haosicar.bo.util.BusinessProcessor;
import com.mirivia.haosicar.bo.util.DeviceInfo;
import com.mirivia.haosicar.bo.util.ResultBean;
import com.mirivia.haosicar.update.DownLoadManager;
import com.mirivia.haosicar.update.UpdateBean;
import com.mirivia.haosicar.util.SharedConfig;

import java.io.File;
import java.util.Date;

/**
 * 欢迎界面
 *
 */
public class WelcomeActivity extends InstrumentedActivity{

	private ImageView img1, img2;
	private LayoutParams lp;

	public static boolean isOpen = false;

	private SharedConfig sc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welocome);

		sc = new SharedConfig(this);

		initViews();
		initEvents();

		update();

	}

	protected void initViews() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int mScreenWidth = metric.widthPixels;

		img1 = (ImageView) findViewById(R.id.img1);
		img2 = (ImageView) findViewById(R.id.img2);

		lp = (LayoutParams) img1.getLayoutParams();
		// img1 is made as tall as the screen is wide and img2 a third of that. For example, a
		// width of 1080 px gives heights of 1080 and 360.
		lp.height = mScreenWidth;
		img1.setLayoutParams(lp);

		lp = (LayoutParams) img2.getLayoutParams();
		lp.height = (int) (mScreenWidth / 3.0);
		img2.setLayoutParams(lp);

	}

	protected void initEvents() {

	}

	private void goNext() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {

				// A stored "db_userId" counts as a logged-in user, and when it is absent the login
				// screen opens instead of the main screen. finish() removes this screen from the
				// back stack either way.
				if (sc.GetConfig().getString("db_userId", null) == null) {
					Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.right_in, R.anim.no_move);
				} else {
					Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.right_in, R.anim.no_move);
				}

			}
		}, 1500); // 1.5秒后执行

	}

	/** 更新控制器 */
	private final int SDCARD_NOMOUNTED = 3;
	private final int DOWN_ERROR = 4;
	/**
	 * Runs on the main thread so the worker thread in downLoadApk can report failures as toasts.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDCARD_NOMOUNTED:
				Toast.makeText(WelcomeActivity.this, "SD卡不可用", Toast.LENGTH_SHORT).show();
				break;
			case DOWN_ERROR:
				Toast.makeText(WelcomeActivity.this, "下载新版本失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	private UpdateBean updateBean;

	private void update() {

		BusinessProcessor.asyncHandle("configBO", "update", new Object[] { DeviceInfo.versionName(this) }, new Handler() {
			public void handleMessage(Message msg) {
				ResultBean<UpdateBean> result = (ResultBean<UpdateBean>) msg.obj;
				if (result.isSuccess()) {
					updateBean = result.getData();
					// A mandatory update takes priority over the optional flag, and its dialog
					// never calls goNext, so the app goes no further without updating.
					if (updateBean.isMustUpdate()) {
						showUpdataDialog(true);
					} else if (updateBean.isNeedUpdate()) {
						// init参数
						SharedConfig sc = new SharedConfig(WelcomeActivity.this);
						String updateVersion = sc.GetConfig().getString("updateVersion", "");
						// 提示时间
						long updateShowTime = sc.GetConfig().getLong("updateShowTime", 0);
						long days_7 = 7 * 24 * 60 * 60 * 1000; // 7天后
						long time_cha = new Date().getTime() - updateShowTime;
						// Example: the last dismissed version equals the server version. If it was
						// dismissed 8 days ago, time_cha exceeds 604800000 ms and the prompt shows
						// again; if 3 days ago, the app moves on. A stored time of 0 is the
						// default when no dismissal has been recorded.
						if (!updateVersion.equals(updateBean.getVersionName())) {
							showUpdataDialog(false);
						} else if (updateShowTime != 0 && time_cha > days_7) {
							showUpdataDialog(false);
						} else {
							goNext();
						}

					} else {
						goNext();
					}
				} else {
					goNext();
				}

			}
		});

	}

	// 显示提更新程序对话框
	protected void showUpdataDialog(final boolean isMustUpfate) {
		final Dialog dialog = new Dialog(this, R.style.my_dialog);
		dialog.setCanceledOnTouchOutside(false);

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.my_dialog_update, null);

		TextView title = (TextView) view.findViewById(R.id.title);
		if (isMustUpfate) {
			title.setText("新版更新（更新了才能用）");
		} else {
			title.setText("新版更新");
		}

		StringBuilder sb = new StringBuilder();
		// The first update-info entry becomes one line, and the second is split on '|' into one
		// line per item, so "a|b" becomes "a" and "b" on separate lines. The list needs at least
		// two entries.
		sb.append(updateBean.getUpdateInfo().get(0) + "\n");
		String[] msgs = updateBean.getUpdateInfo().get(1).split("\\|");
		for (int i = 0; i < msgs.length; i++) {
			sb.append(msgs[i] + "\n");
		}

		TextView detail = (TextView) view.findViewById(R.id.detail);
		detail.setText(sb.toString());

		Button submit = (Button) view.findViewById(R.id.submit);
		submit.setText("更新");
		Button cancel = (Button) view.findViewById(R.id.cancel);
		if (isMustUpfate) {
			cancel.setText("退出");
		} else {
			cancel.setText("取消");
		}

		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				downLoadApk();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Quitting ends the process, so no screen beyond this one is reached without the
				// update.
				if (isMustUpfate) {
					finish();
					System.exit(0);
				} else {
					// 取消更新
					// 存储最新版本号
					SharedConfig sc = new SharedConfig(WelcomeActivity.this);
					sc.GetConfig().edit().putString("updateVersion", updateBean.getVersionName()).commit();
					// 存储提示时间
					sc.GetConfig().edit().putLong("updateShowTime", new Date().getTime()).commit();
					dialog.dismiss();
					goNext();
				}
			}
		});

		dialog.setContentView(view);
		dialog.setCancelable(false);
		dialog.show();

	}

	// 下载新版本程序
	protected void downLoadApk() {
		// 显示下载对话框
		final ProgressDialog pd;
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		// 检查sdcard的状态
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Message msg = new Message();
			msg.what = SDCARD_NOMOUNTED;
			handler.sendMessage(msg);

		} else {
			pd.show();
			new Thread() {
				@Override
				public void run() {

					try {
						// The progress dialog is passed to the download. After a one-second pause
						// the installer is launched. Any exception dismisses the dialog and posts
						// DOWN_ERROR to the main-thread handler.
						File file = DownLoadManager.getFileFromServer(updateBean.getUpdateUrl(), pd);
						sleep(1000);
						installApk(file);
						pd.dismiss();
					} catch (Exception e) {
						pd.dismiss();
						Message msg = new Message();
						msg.what = DOWN_ERROR;
						handler.sendMessage(msg);
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	// 安装新版本
	protected void installApk(File file) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// The package-archive MIME type makes the system package installer handle the downloaded
		// file.
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Public static flag set each time this screen resumes; nothing in this class resets it.
		isOpen = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}

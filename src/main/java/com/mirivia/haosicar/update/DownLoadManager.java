/*
 * Streams a file from a URL into the external storage root, passing the running byte count to a
 * progress dialog as it goes.
 */
package com.mirivia.haosicar.update;

import android.app.ProgressDialog;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包
 */
public class DownLoadManager {

	public static File getFileFromServer(String path, ProgressDialog pd) throws Exception {
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(10000);
		// 获取文件大小
		pd.setMax(conn.getContentLength());
		// The file name is the last path segment, so /files/app.apk gives app.apk. A path ending
		// in a slash falls back to update.apk. An existing file of that name is overwritten.
		String name = url.getPath().substring(url.getPath().lastIndexOf('/') + 1);
		if (name.length() == 0) {
			name = "update.apk";
		}
		File file = new File(Environment.getExternalStorageDirectory(), name);
		InputStream is = conn.getInputStream();
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int len;
			int total = 0;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				total += len;
				// 当前下载量
				pd.setProgress(total);
			}
		} finally {
			// fos is still null when opening the file threw. Errors still propagate to the caller.
			if (fos != null) {
				fos.close();
			}
			is.close();
			conn.disconnect();
		}
		return file;
	}
}

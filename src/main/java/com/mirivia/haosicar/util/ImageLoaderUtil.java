/*
 * Lazy singleton that wraps the Universal Image Loader's shared instance and builds new display
 * options on every call.
 */
package com.mirivia.haosicar.util;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 网络图片加载
 */
public class ImageLoaderUtil {

	private static ImageLoaderUtil instance;

	private ImageLoaderUtil() {
	}

	public static synchronized ImageLoaderUtil instance() {
		if (instance == null) {
			instance = new ImageLoaderUtil();
		}
		return instance;
	}

	/**
	 * 显示网络图片, 加载中/地址为空/失败时显示默认图
	 */
	public void displayRemoteImage(String url, ImageView imageView, int defaultResId) {
		// One resource serves as the placeholder, the empty-URL image and the error image. Results
		// are cached in memory and on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(defaultResId)
				.showImageForEmptyUri(defaultResId)
				.showImageOnFail(defaultResId)
				.cacheInMemory()
				.cacheOnDisc()
				.build();
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}
}

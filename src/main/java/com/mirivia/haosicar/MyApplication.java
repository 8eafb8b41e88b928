/*
 * Application subclass that sets up process-wide state once at start. It starts push messaging,
 * builds the image loader with its own HTTP client and caches, and installs the exception handler.
 * Static accessors expose a session map and the application context, both assigned in onCreate.
 * The current user is loaded lazily from preferences and a local database, then cached in that
 * map.
 */
package com.mirivia.haosicar;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.SoundPool;

import cn.jpush.android.api.JPushInterface;

import com.mirivia.haosicar.entity.UserInfo;
import com.mirivia.haosicar.entity.db.CurrentUserDbHelper;
import com.mirivia.haosicar.util.ExceptionHandler;
import com.mirivia.haosicar.util.ExternalStorage;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.HttpClientImageDownloader;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * 
 * 自定义application
 *
 */
public class MyApplication extends Application
{
	private static Context context;
	/**
	 * A ConcurrentHashMap, so a null key or value passed to put or setCurrentUser throws
	 * NullPointerException.
	 */
	private static Map<String, Object> session;
	public static SoundPool sound;
	public static int soundId;

	@Override
	public void onCreate()
	{
		super.onCreate();
		session = new ConcurrentHashMap<String, Object>();
		context = getApplicationContext();
		JPushInterface.setDebugMode(false);// 关闭日志
		JPushInterface.init(this); // 初始化极光推送
		JPushInterface.setLatestNotificationNumber(context, 3); // 设置最多显示通知栏消息条数
		onInitImageLoader(); // 初始化ImageLoader
		ExceptionHandler handler = ExceptionHandler.getInstance();
		handler.init(getApplicationContext());
	}

	private void onInitImageLoader()
	{
		// Ten-second connect and read timeouts, an 8192-byte socket buffer, and no automatic
		// redirects for image downloads.
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
		HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
		HttpConnectionParams.setSoTimeout(httpParams, 10000);
		HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
		HttpClientParams.setRedirecting(httpParams, false);// not allow to redirect
		HttpProtocolParams.setUserAgent(httpParams, "some_random_user_agent");
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		File cacheDir;
		// Uses the external image cache folder when external storage is writable; otherwise it
		// falls back to the app's internal cache directory.
		if (ExternalStorage.isWritable())
		{
			cacheDir = ExternalStorage.getImgCachePath();
		}
		else
		{
			cacheDir = getCacheDir();
		}
		// A thread-safe connection manager lets the one HTTP client be shared by the loader's
		// worker threads.
		ClientConnectionManager connManager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
		// Thread priority is NORM_PRIORITY minus 2, which is 3. One worker with LIFO order loads
		// the most recently requested image first. Only one decoded size per image is kept in
		// memory.
		final ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory().memoryCache(new UsingFreqLimitedMemoryCache(getFreeMemory()))
				.discCache(new UnlimitedDiscCache(cacheDir)).tasksProcessingOrder(QueueProcessingType.LIFO).threadPoolSize(1)
				.imageDownloader(new HttpClientImageDownloader(getApplicationContext(), new DefaultHttpClient(connManager, httpParams))).build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Uses an eighth of currently available system memory as the cache limit: 800 MB available
	 * gives 100 MB.
	 */
	private int getFreeMemory() {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);
		return (int) (mi.availMem / 8);
	}

	/**
	 * 获取当前用户的对象，未缓存时从数据库中读取
	 */
	public static UserInfo getCurrentUser()
	{
		// On a cache miss, it returns null unless the preferences hold a db_userId.
		if (session.get("CURRENT_USER") == null)
		{
			SharedPreferences sp = context.getSharedPreferences("Function", Context.MODE_PRIVATE);
			if (!(sp.getString("db_userId", null) == null))
			{
				String db_userId = sp.getString("db_userId", null);
				CurrentUserDbHelper db = new CurrentUserDbHelper(context);
				Cursor myCursor = db.select(db_userId);
				// Assumes the query returned a row, and reads columns by position 0 to 9, so the
				// query's column order must match this mapping.
				myCursor.moveToFirst();
				UserInfo user = new UserInfo();
				user.setUserId(myCursor.getString(0));
				user.setSessionId(myCursor.getString(1));
				user.setIdentity(myCursor.getString(2));
				user.setCode(myCursor.getString(3));
				user.setPhoto(myCursor.getString(4));
				user.setHaosiAppRoot(myCursor.getString(5));
				user.setPurchaseStoreId(myCursor.getString(6));
				user.setHomeTel(myCursor.getString(7));
				user.setPurchaseTel(myCursor.getString(8));
				user.setAgentTel(myCursor.getString(9));
				// Once cached, later calls skip the database until setCurrentUser replaces the
				// entry.
				session.put("CURRENT_USER", user);
				myCursor.close();
				db.close();
			}
		}
		return (UserInfo) session.get("CURRENT_USER");
	}

	/**
	 * 设置当前用户对象
	 */
	public static void setCurrentUser(UserInfo user)
	{
		session.put("CURRENT_USER", user);
	}

	/**
	 * 获取整个Session
	 */
	public static Map<String, Object> getSession()
	{
		// Returns the live map itself, so callers' changes affect the shared session.
		return session;
	}

	/**
	 * 根据键取值
	 */
	public static Object getSession(String key)
	{
		return session.get(key);
	}

	/**
	 * 设置键值对
	 */
	public static void put(String attribute, Object value)
	{
		session.put(attribute, value);
	}

	/**
	 * Null until onCreate has run.
	 */
	public static Context getContext()
	{
		return context;
	}
}

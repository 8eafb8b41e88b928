/*
 * Sends signed form requests to the app's server and always hands callers a string, either the
 * server's JSON or a small JSON error object with result "N" and an errorCode. request is the
 * entry point: it checks connectivity, adds ver, timestamp and sign to the caller's map, and
 * passes it to get or post. Those methods encode the map with getParamsList, clean the URL with
 * patchUrl, and run the call through responseHandler. request then checks that the body parses as
 * JSON. getDefaultHttpClient shows the timeouts and retry rules meant for the client.
 */
package com.mirivia.haosicar.bo.util.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.fastjson.JSON;
import com.mirivia.haosicar.MyApplication;
import com.mirivia.haosicar.bo.util.AuthUtil;
import com.mirivia.haosicar.bo.util.DeviceInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class Http {

	private static final String USERAGENT = DeviceInfo.userAgent(MyApplication.getContext());// UA

	private static final String CHARSET_UTF8 = "UTF-8";

	public static String request(String url, Map<String, String> params,boolean isPost) {
		String responseStr;
		// Rewrites the fixed server prefix to the value of the system property haosicar.server;
		// when the property is unset, the URL stays as it was.
		url = url.replace("https://203.0.113.10", System.getProperty("haosicar.server", "https://203.0.113.10"));
		if (isNetworkAvailable(MyApplication.getContext())) {
			// Mutates the caller's map, so params must be non-null and modifiable. The sign is
			// added last, so the map passed to AuthUtil.auth already holds ver and timestamp.
			params.put("ver", DeviceInfo.versionName(MyApplication.getContext()));
			params.put("timestamp", String.valueOf(System.currentTimeMillis()));
			params.put("sign",AuthUtil.auth(params));
			if (isPost) {
				responseStr = post(url, params, CHARSET_UTF8, USERAGENT);
			} else {
				responseStr = get(url, params, CHARSET_UTF8, USERAGENT);
			}
		} else {
			// This offline result and the fallbacks below are valid JSON, so callers can parse
			// every return value the same way.
			responseStr="{\"result\":\"N\",\"errorCode\":\"NO_NETWORK\"}";
		}
		// A null body from responseHandler on a non-200 status, or a blank body, ends up here as
		// NO_REQUEST_DATA.
		if (isEmpty(responseStr)) {
			responseStr="{\"result\":\"N\",\"errorCode\":\"NO_REQUEST_DATA\"}";
		}else{
			try{
			// Parses only to validate; the result is discarded. For example, a body of plain "ok"
			// fails parsing and becomes DATA_EXCEPTION.
			JSON.parseObject(responseStr);
			}catch(Exception e){
				responseStr="{\"result\":\"N\",\"errorCode\":\"DATA_EXCEPTION\"}";
			}
		}
		return responseStr;
	}
	/**
	 * Stops after the third attempt and always retries when the server sent no response. It never
	 * retries a failed SSL handshake. For other I/O errors, it retries only requests without a
	 * body (GET), never POSTs, so form data is not submitted twice.
	 */
	private static HttpRequestRetryHandler requestRetryHandler = new HttpRequestRetryHandler() {
		public boolean retryRequest(IOException exception, int executionCount,
				HttpContext context) {

			if (executionCount >= 3) {
				return false;
			}
			if (exception instanceof NoHttpResponseException) {

				return true;
			}
			if (exception instanceof SSLHandshakeException) {

				return false;
			}
			HttpRequest request = (HttpRequest) context
					.getAttribute(ExecutionContext.HTTP_REQUEST);
			boolean idempotent = !(request instanceof HttpEntityEnclosingRequest);
			if (idempotent) {

				return true;
			}
			return false;
		}
	};

	/**
	 * Reads the body only for status 200, decoding with the entity's declared charset or UTF-8.
	 * Any other status, or a missing entity, yields null.
	 */
	private static ResponseHandler<String> responseHandler = new ResponseHandler<String>() {

		@Override
		public String handleResponse(final HttpResponse response)
				throws ClientProtocolException, IOException {

			String result = null;
			int status = response.getStatusLine().getStatusCode();
			if (status == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					String charset = EntityUtils
							.getContentCharSet(entity) == null ? CHARSET_UTF8
							: EntityUtils.getContentCharSet(entity);
					result = new String(EntityUtils.toByteArray(entity),
							charset);
				}

			}

			return result;
		}

	};

	public static String get(String url, Map<String, String> params,
			String charset, String useragent) {
		// Preset so that any exception thrown by execute leaves this error JSON as the result.
		String result = "{\"result\":\"N\",\"errorCode\":\"SYSTEM_EXCEPTION\"}";
		if (url == null || url.trim().length() == 0) {
			result = "{\"result\":\"N\",\"errorCode\":\"URL_INVALID\"}";
			return result;
		}
		HttpGet httpGet = null;
		HttpClient httpclient = null;
		url = patchUrl(url);
		List<NameValuePair> qparams = getParamsList(params);
		if (qparams != null && qparams.size() > 0) {
			String formatParams = URLEncodedUtils.format(
					qparams,
					charset == null ? CHARSET_UTF8 : charset);

			// If the URL already has a query, everything after '?' is replaced. For example,
			// "a/b?x=1" with params {k=v} becomes "a/b?k=v".
			if (url.indexOf("?") < 0) {
				url += ("?" + formatParams);
			} else {
				url = url.substring(0, url.indexOf("?") + 1) + formatParams;
			}
		}
		httpclient = MyHttpClient.getSaveHttpClient();
		httpGet = new HttpGet(url);
		httpGet.addHeader("User-Agent", useragent);
		try {
			result = httpclient.execute(httpGet, responseHandler);
		} catch (Exception e) {
			// a failed request keeps the SYSTEM_EXCEPTION result
		}
		return result;
	}

	private static boolean isEmpty(String str) {
		return str == null || str.length() == 0 ? true : str.trim().length() == 0 ? true
				: false;
	}

	public static String post(String url, Map<String, String> params,
			String charset, String useragent) {
		// Returned unchanged only when the form entity cannot be built for the given charset.
		String result = "{\"result\":\"N\",\"errorCode\":\"NO_REQUEST_DATA\"}";
		if (url == null || url.trim().length() == 0) {
			result = "{\"result\":\"N\",\"errorCode\":\"URL_INVALID\"}";
			return result;
		}
		url=patchUrl(url);
		UrlEncodedFormEntity entity = null;
		HttpClient httpclient = MyHttpClient.getSaveHttpClient();
		try {
			if (charset != null && charset.trim().length() != 0) {
				entity = new UrlEncodedFormEntity(getParamsList(params),
						charset);
			} else {
				// A null or blank charset falls back to the entity's default encoding instead of
				// UTF-8.
				entity = new UrlEncodedFormEntity(getParamsList(params));
			}

		} catch (UnsupportedEncodingException e) {
			return result;
		}
		HttpPost httpPost = new HttpPost(url);
		httpPost.addHeader("User-Agent", useragent);
		httpPost.setEntity(entity);
		try {
			result = httpclient.execute(httpPost, responseHandler);
		} catch (Exception e) {
			e.printStackTrace();
			result = "{\"result\":\"N\",\"errorCode\":\"SYSTEM_EXCEPTION\"}";
		}
		return result;
	}

	private static DefaultHttpClient getDefaultHttpClient(String charset) {
		DefaultHttpClient httpclient = new DefaultHttpClient();
		// Both the connect and socket-read timeouts are 30000 ms.
		httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
		httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);
		httpclient.getParams().setParameter(
				CoreProtocolPNames.HTTP_CONTENT_CHARSET,
				charset == null ? CHARSET_UTF8 : charset);

		httpclient.setHttpRequestRetryHandler(requestRetryHandler);
		return httpclient;
	}

	@SuppressWarnings("unused")
	private static void abortConnection(final HttpRequestBase httpRequest,
			HttpClient httpclient) {
		if (httpRequest != null) {
			httpRequest.abort();

		}
		if (httpclient != null) {
			httpclient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Returns null, not an empty list, for a null or empty map; get checks for that before
	 * formatting a query. Pairs follow the map's iteration order.
	 */
	private static List<NameValuePair> getParamsList(Map<String, String> paramsMap) {
		List<NameValuePair> params = null;
		if (paramsMap == null || paramsMap.size() == 0) {
			return params;
		} else {
			params = new ArrayList<NameValuePair>();
		}
		Iterator<Map.Entry<String, String>> it = paramsMap.entrySet()
				.iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> entry = it.next();
			params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		return params;
	}

	/**
	 * Encodes only spaces and '|'; replaceAll takes a regex, so the pipe must be escaped. Example:
	 * "a b|c" becomes "a%20b%7Cc".
	 */
	private static String patchUrl(String url) {
		return url.replaceAll(" ", "%20").replaceAll("\\|", "%7C");
	}
	
	/**
	 * 检查网络可用性
	 */
	public static boolean isNetworkAvailable(Context context) {
        // Returns true as soon as any network reports CONNECTED, whatever its type; it does not
        // check that the server can be reached.
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] info = connectivity.getAllNetworkInfo();
        if (info != null) {
            for (int i = 0; i < info.length; ++i) {
                if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }
}

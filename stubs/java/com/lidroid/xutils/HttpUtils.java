// Stand-in for xUtils' HttpUtils: runs each request with Apache HttpClient on a background thread
// and posts the callback to the main looper. Nothing is cached.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class HttpUtils {

	private final DefaultHttpClient client = new DefaultHttpClient();

	public HttpUtils() {
		this(15000);
	}

	public HttpUtils(int connTimeout) {
		HttpConnectionParams.setConnectionTimeout(client.getParams(), connTimeout);
		HttpConnectionParams.setSoTimeout(client.getParams(), connTimeout);
	}

	/** A null store keeps the client's own one. */
	public HttpUtils configCookieStore(CookieStore cookieStore) {
		if (cookieStore != null) {
			client.setCookieStore(cookieStore);
		}
		return this;
	}

	/** Nothing is cached here, so there is nothing to expire. */
	public HttpUtils configDefaultHttpCacheExpiry(long expiry) {
		return this;
	}

	public HttpClient getHttpClient() {
		return client;
	}

	public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
			RequestCallBack<T> callBack) {
		String uri = withQuery(url, params);
		return run(method == HttpRequest.HttpMethod.POST ? new HttpPost(uri) : new HttpGet(uri), null, callBack);
	}

	/** Writes the body to target, then hands the File to onSuccess. */
	public HttpHandler<File> download(String url, String target, RequestParams params,
			RequestCallBack<File> callBack) {
		return run(new HttpGet(withQuery(url, params)), target, callBack);
	}

	private static String withQuery(String url, RequestParams params) {
		if (params == null || params.getQueryStringParams().isEmpty()) {
			return url;
		}
		return url + (url.contains("?") ? "&" : "?")
				+ URLEncodedUtils.format(params.getQueryStringParams(), "UTF-8");
	}

	@SuppressWarnings("unchecked")
	private <T> HttpHandler<T> run(final HttpUriRequest request, final String target,
			final RequestCallBack<T> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		// Each call starts its own thread, so any number of requests run at once, whereas xUtils
		// queues them on a small shared thread pool.
		new Thread(() -> {
			try {
				HttpResponse response = client.execute(request);
				HttpEntity entity = response.getEntity();
				int code = response.getStatusLine().getStatusCode();
				if (code >= 300) {
					EntityUtils.consume(entity);
					String msg = response.getStatusLine().getReasonPhrase();
					main.post(() -> callBack.onFailure(new HttpException(code, msg), msg));
					return;
				}
				Object result;
				if (target == null) {
					result = entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
				} else {
					File file = new File(target);
					try (OutputStream out = new FileOutputStream(file)) {
						if (entity != null) {
							entity.writeTo(out);
						}
					}
					result = file;
				}
				ResponseInfo<T> info = new ResponseInfo<>((T) result, response.getAllHeaders());
				main.post(() -> callBack.onSuccess(info));
			} catch (IOException e) {
				main.post(() -> callBack.onFailure(new HttpException(0, e.toString()), e.toString()));
			}
		}).start();
		// The returned handle has nothing to cancel with, unlike the xUtils HttpHandler, whose
		// cancel() stops the request.
		return new HttpHandler<>();
	}
}

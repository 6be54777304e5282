/* Stand-in for the telvovex log SDK, which can't be had here: an HTTP request built from "METHOD:url" that sends one entity on an executor and then calls its callback. */
package com.telvovex.plugin.common.request;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import com.telvovex.plugin.common.NetHelper;
import com.telvovex.plugin.common.callback.ResultCallback;
import com.telvovex.plugin.common.config.SdkConfig;
import com.telvovex.plugin.common.request.response.HttpResponse;
import com.telvovex.plugin.core.EntityHolder;

public abstract class BaseRequest<T, R> {
	private static final Executor executor = Executors.newSingleThreadExecutor();

	protected final SdkConfig config;
	private final String method;
	private final String url;
	private ResultCallback<R> callback;

	protected BaseRequest(SdkConfig config, String methodAndUrl) {
		this.config = config;
		int colon = methodAndUrl.indexOf(':');
		this.method = methodAndUrl.substring(0, colon);
		this.url = methodAndUrl.substring(colon + 1);
	}

	public static Executor getExecutor() {
		return executor;
	}

	public void setCallback(ResultCallback<R> callback) {
		this.callback = callback;
	}

	public void executeOnExecutor(Executor on, final EntityHolder<T> holder) {
		on.execute(new Runnable() {
			@Override
			public void run() {
				parseResponse(send(buildBody(holder)));
				if (callback != null) {
					callback.onComplete();
				}
			}
		});
	}

	protected abstract NetHelper<R> parseResponse(HttpResponse response);

	protected abstract String buildBody(EntityHolder<T> holder);

	protected HttpResponse createResponse(int responseCode, String message) {
		return new HttpResponse(responseCode, message);
	}

	private HttpResponse send(String body) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(method);
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			int code = connection.getResponseCode();
			InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
			if (in != null) {
				in.close();
			}
			return createResponse(code, connection.getResponseMessage());
		} catch (Exception e) {
			return createResponse(-1, e.toString());
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}

/*
 * Sends HTTP requests over HttpURLConnection on the calling thread, which must therefore not be
 * Android's main thread, and returns reply bodies as UTF-8 text. Every connection is made by open,
 * which sets the method and both timeouts. Replies are drained by read, which then closes the
 * stream and disconnects. POST bodies are either one url-encoded string or multipart parts
 * separated by BOUNDARY. Failures reach the caller as exceptions, except in the network checks.
 */
package io.influx.library.influxnetrequest;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.reflect.TypeToken;

import io.influx.library.influxjson.JsonUtils;
import io.influx.library.influxnetrequest.callback.NetRequestCallBack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * HTTP requests built from a UrlBuilder: GET sends getFullUrl(); POST sends getRequestUrl()
 * (which carries Controller/action) with the other parameters in the body.
 */
public class NetRequest {
	/**
	 * Milliseconds: 5 s to connect and 10 s of waiting for data while reading.
	 */
	private static final int CONNECT_TIMEOUT = 5000;
	private static final int READ_TIMEOUT = 10000;
	/**
	 * The server splits a multipart body on this text, so it must not occur inside any part's
	 * content.
	 */
	private static final String BOUNDARY = "----InfluxFormBoundary7MA4YWxk";

	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// With no active network at all, the result is false.
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnected(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// Only a connected Wi-Fi network counts; a connected mobile network gives false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static String getStringData(UrlBuilder builder) throws Exception {
		// A reply status of 400 or more makes getInputStream inside read throw, and that exception
		// reaches the caller.
		return read(open(builder.getFullUrl(), "GET"));
	}

	public static String postStringData(UrlBuilder builder) throws Exception {
		HttpURLConnection conn = open(builder.getRequestUrl(), "POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream os = conn.getOutputStream();
		// Encoded as UTF-8 to match the charset declared in the Content-Type header.
		os.write(builder.getParamsString().getBytes("UTF-8"));
		// The body has to be fully written and closed before read asks for the reply.
		os.close();
		return read(conn);
	}

	/** Posts like postStringData and reads the reply, a flat JSON object, as a map. */
	public static Map<String, String> postMapData(UrlBuilder builder) throws Exception {
		// An empty reply gives null; a reply that is not a flat object of string values makes Gson
		// throw.
		return JsonUtils.getGson().fromJson(postStringData(builder), new TypeToken<Map<String, String>>() {
		}.getType());
	}

	/** Returns the Location of a 301/302 reply to a GET, or "" for any other reply. */
	public static String isRedirect(UrlBuilder builder) throws Exception {
		HttpURLConnection conn = open(builder.getFullUrl(), "GET");
		// Without this, the connection follows the redirect itself and a 3xx code is never seen.
		conn.setInstanceFollowRedirects(false);
		try {
			int code = conn.getResponseCode();
			// Only 301 and 302 count: for example, 303 or 307 give the empty string.
			return code == HttpURLConnection.HTTP_MOVED_PERM || code == HttpURLConnection.HTTP_MOVED_TEMP
					? conn.getHeaderField("Location") : "";
		} finally {
			conn.disconnect();
		}
	}

	/** GETs the url and hands the reply stream and its length to the callback. */
	public static void commonGet(UrlBuilder builder, NetRequestCallBack callBack) throws Exception {
		HttpURLConnection conn = open(builder.getFullUrl(), "GET");
		InputStream is = conn.getInputStream();
		try {
			// The callback must finish with the stream before returning, since it is closed right
			// after. The length is -1 when the server sends none.
			callBack.execute(is, conn.getContentLength());
		} finally {
			is.close();
			conn.disconnect();
		}
	}

	/** multipart/form-data POST of the parameters and of the builder's file as part "file". */
	public static String multiPart(UrlBuilder builder) throws Exception {
		return postForm(builder, "file");
	}

	/** multipart/form-data POST of the parameters and of the file as a part named by getFileName(). */
	public static String upLoadFile(UrlBuilder builder) throws Exception {
		return postForm(builder, builder.getFileName());
	}

	private static String postForm(UrlBuilder builder, String filePart) throws Exception {
		HttpURLConnection conn = open(builder.getRequestUrl(), "POST");
		// Obtained before the try so that the finally closes it on every outcome; when it is null,
		// no file part is sent.
		InputStream file = builder.getFileInputStream();
		try {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			OutputStream os = conn.getOutputStream();
			try {
				for (Map.Entry<String, String> en : builder.getParameterMap().entrySet()) {
					// Each parameter becomes one part: a boundary line, a disposition header, a
					// blank line, the value and a CRLF. A null value is sent as an empty string.
					os.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + en.getKey() + "\"\r\n\r\n"
							+ (en.getValue() != null ? en.getValue() : "") + "\r\n").getBytes("UTF-8"));
				}
				if (file != null) {
					// Uses filePart as the field name and getFileName as the file name, so for
					// upLoadFile the two are the same.
					os.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + filePart + "\"; filename=\""
							+ builder.getFileName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
					copy(file, os);
					os.write("\r\n".getBytes("UTF-8"));
				}
				// The boundary with a trailing -- marks the end of the form.
				os.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			} finally {
				os.close();
			}
		} catch (Exception e) {
			// On a failed write the connection is dropped and the error rethrown; on success it
			// stays open for read.
			conn.disconnect();
			throw e;
		} finally {
			if (file != null) {
				file.close();
			}
		}
		return read(conn);
	}

	private static HttpURLConnection open(String url, String method) throws IOException {
		// Nothing goes over the network until getOutputStream, getResponseCode or getInputStream
		// is called.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method);
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		return conn;
	}

	private static String read(HttpURLConnection conn) throws IOException {
		InputStream is = conn.getInputStream();
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			copy(is, bos);
			return bos.toString("UTF-8");
		} finally {
			is.close();
			// The connection is released here only after the whole body has been copied.
			conn.disconnect();
		}
	}

	private static void copy(InputStream is, OutputStream os) throws IOException {
		byte[] buffer = new byte[4096];
		int len;
		// Copies 4 KB at a time until read returns -1; neither stream is closed here.
		while ((len = is.read(buffer)) != -1)
			os.write(buffer, 0, len);
	}
}

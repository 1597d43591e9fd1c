/*
 * Every call follows the same path. open builds the connection, the POST variants write their
 * body, and read collects the status, the RETCODE and either the body text or a saved file,
 * disconnecting in all cases. Any exception is logged with the URL and becomes a null result. The
 * session id is read from the application object on each request.
 */
package nortavio.ExeApp.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Map;

import nortavio.ExeApp.common.FileUtils;
import nortavio.ExeApp.data.ResultStatusData;
import nortavio.ExeApp.survey1.AppApplication;

/**
 * Blocking HTTP calls; callers run them on their own worker threads. Each returns the status,
 * the RETCODE header ("" when absent) and the body, or null when the connection fails.
 */
public class NetThread {
	private static final String TAG = "NetThread";
	/**
	 * In milliseconds, used for both the connect and the read timeout.
	 */
	private static final int TIMEOUT = 20000;

	public static ResultStatusData GetData(String url) {
		try {
			return read(open(url, "GET"), null);
		} catch (Exception e) {
			LogUtils.logE(TAG, url + " " + e);
			return null;
		}
	}

	// POSTs body (JSON text) as UTF-8.
	public static ResultStatusData submitPostData(String url, String body) {
		try {
			HttpURLConnection conn = open(url, "POST");
			// Headers must be set before getOutputStream connects; after that, HttpURLConnection
			// no longer accepts them.
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			return read(conn, null);
		} catch (Exception e) {
			LogUtils.logE(TAG, url + " " + e);
			return null;
		}
	}

	// GETs url and, on HTTP 200, saves the body to localPath.
	public static ResultStatusData downFile(String url, String localPath) {
		try {
			return read(open(url, "GET"), localPath);
		} catch (Exception e) {
			LogUtils.logE(TAG, url + " " + e);
			return null;
		}
	}

	// multipart/form-data POST: params as fields, each file under the field name fileField.
	public static ResultStatusData postFile(String url, Map<String, String> params,
			Map<String, File> files, String fileField) {
		try {
			// The boundary is built from the current time in milliseconds.
			String boundary = "----" + System.currentTimeMillis();
			HttpURLConnection conn = open(url, "POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			for (Map.Entry<String, String> param : params.entrySet()) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
						+ "\"\r\n\r\n" + param.getValue() + "\r\n").getBytes("UTF-8"));
			}
			// Only the map's values are sent, and each part's filename is File.getName, not the
			// map key.
			for (File file : files.values()) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileField
						+ "\"; filename=\"" + file.getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				FileInputStream in = new FileInputStream(file);
				try {
					copy(in, out);
				} finally {
					in.close();
				}
				out.write("\r\n".getBytes("UTF-8"));
			}
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
			return read(conn, null);
		} catch (Exception e) {
			LogUtils.logE(TAG, url + " " + e);
			return null;
		}
	}

	private static HttpURLConnection open(String url, String method) throws Exception {
		// Urls joins values unencoded; quote what a URL may not hold (spaces, line breaks).
		URL u = new URL(url);
		// The five-argument URI constructor quotes characters that are illegal in a path or query,
		// so a space becomes %20. Any fragment is dropped.
		u = new URI(u.getProtocol(), u.getAuthority(), u.getPath(), u.getQuery(), null).toURL();
		HttpURLConnection conn = (HttpURLConnection) u.openConnection();
		conn.setRequestMethod(method);
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		// Output is enabled only for POST, which submitPostData and postFile need before writing.
		conn.setDoOutput(method.equals("POST"));
		String session = AppApplication.getInstance().JSESSIONID;
		if (session != null) {
			conn.setRequestProperty("Cookie", "JSESSIONID=" + session);
		}
		return conn;
	}

	private static ResultStatusData read(HttpURLConnection conn, String localPath) throws Exception {
		ResultStatusData result = new ResultStatusData();
		try {
			// getResponseCode sends the request and waits for the answer. needLogin is then
			// derived from the RETCODE stored just above.
			int code = conn.getResponseCode();
			String retCode = conn.getHeaderField(Const.RETCODE);
			result.setResponseCode(code);
			result.setRetCode(retCode == null ? "" : retCode);
			result.setNeedLogin(CheckUtils.isNeedLoginForCheck(result.getRetCode(), result));
			// Answers of 400 and above are read from the error stream, which may be null. In that
			// case only the status and RETCODE are returned.
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			if (in == null) {
				return result;
			}
			// A file is written only for HTTP 200; any other answer to a download is read as text
			// into data instead.
			if (localPath != null && code == HttpURLConnection.HTTP_OK) {
				File target = new File(localPath);
				FileUtils fileUtils = new FileUtils();
				fileUtils.setSDPATH("");
				File file = fileUtils.writer2SDFromInput(target.getParent() + File.separator,
						target.getName(), in);
				long length = conn.getContentLength();
				// A missing file, or one whose size differs from Content-Length, makes the whole
				// call return null, as if the connection had failed. An unknown length (-1) skips
				// the size test. Example: a header of 1000 with a file of 980 bytes gives null.
				if (file == null || !file.exists() || (length >= 0 && file.length() != length)) {
					return null;
				}
			} else {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				copy(in, body);
				result.setData(body.toString("UTF-8"));
			}
			in.close();
			return result;
		} finally {
			// Runs on every path, including the early returns above.
			conn.disconnect();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws Exception {
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}
}

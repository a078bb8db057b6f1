/*
 * Blocking HTTP helpers that run on the caller's thread. One posts a UTF-8 body and returns the
 * UTF-8 reply, the other streams a URL into a file. Both get their connection from open and move
 * bytes with copy. On failure they log and return null or false instead of throwing.
 */
package com.braranex.ticket;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/*
 * 功能描述：网络通讯，发送请求与下载文件
 */
public class NetworkManager {
	static final String TAG = "NetworkManager";
	/**
	 * Milliseconds, used for both the connect timeout and the read timeout.
	 */
	private static final int TIMEOUT = 15000;

	public NetworkManager(Context context) {
	}

	private HttpURLConnection open(String strurl) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(strurl).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	private static void copy(InputStream is, OutputStream os) throws IOException {
		byte[] buffer = new byte[4096];
		int count;
		// read returns -1 at end of stream. Afterwards both streams are closed, including the
		// buffer or file stream passed in.
		while ((count = is.read(buffer)) > 0) {
			os.write(buffer, 0, count);
		}
		is.close();
		os.close();
	}

	// 提交内容并返回应答正文，失败时返回 null
	public String SendAndWaitResponse(String content, String strurl) {
		try {
			HttpURLConnection conn = open(strurl);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			OutputStream os = conn.getOutputStream();
			os.write(content.getBytes("UTF-8"));
			os.close();
			ByteArrayOutputStream response = new ByteArrayOutputStream();
			// For an HTTP error status getInputStream throws IOException, so such replies also
			// give null.
			copy(conn.getInputStream(), response);
			return response.toString("UTF-8");
		} catch (IOException e) {
			BaseHelper.log(TAG, e.toString());
			return null;
		}
	}

	// 下载文件到本地，失败时返回 false
	public boolean urlDownloadToFile(Context context, String strurl, String path) {
		try {
			copy(open(strurl).getInputStream(), new FileOutputStream(path));
			return true;
		} catch (IOException e) {
			BaseHelper.log(TAG, e.toString());
			return false;
		}
	}
}

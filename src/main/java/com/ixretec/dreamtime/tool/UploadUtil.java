/*
 * Uploads one file as a multipart/form-data POST on the calling thread, parses the JSON reply, and
 * reports the outcome both as a return value and as a message to the given handler. One message is
 * sent per call: 1022 with the server path returned, or 1023 with null returned on any non-success
 * result or exception.
 */
package com.ixretec.dreamtime.tool;

import android.os.Handler;

import com.google.gson.Gson;
import com.ixretec.dreamtime.bean.ImageObject;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public class UploadUtil {
	private static final String LINE_END = "\r\n";
	private static final String PREFIX = "--";

	/**
	 * 上传图片，成功发送1022，失败发送1023
	 * 
	 * @return 服务器保存的图片路径，失败返回null
	 */
	public static String uploadFile(File file, String requestURL, Handler handler) {
		// A random UUID as boundary makes it unlikely to occur inside the file bytes.
		String boundary = UUID.randomUUID().toString();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(requestURL).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

			DataOutputStream outputStream = new DataOutputStream(conn.getOutputStream());
			StringBuffer head = new StringBuffer();
			// Part header: the boundary line, a Content-Disposition with field name file and the
			// file's name, the content type, then a blank line before the raw bytes.
			head.append(PREFIX).append(boundary).append(LINE_END);
			head.append("Content-Disposition: form-data; name=\"file\"; filename=\"")
					.append(file.getName()).append("\"").append(LINE_END);
			head.append("Content-Type: application/octet-stream").append(LINE_END);
			head.append(LINE_END);
			outputStream.write(head.toString().getBytes("UTF-8"));
			InputStream fileStream = new FileInputStream(file);
			byte[] bytes = new byte[4096];
			int len;
			while ((len = fileStream.read(bytes)) != -1) {
				outputStream.write(bytes, 0, len);
			}
			fileStream.close();
			// The part body ends with CRLF, and the closing delimiter is the boundary with -- on
			// both sides.
			outputStream.write(LINE_END.getBytes());
			outputStream.write((PREFIX + boundary + PREFIX + LINE_END).getBytes());
			outputStream.flush();
			outputStream.close();

			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuffer buffer = new StringBuffer();
			String line;
			while ((line = reader.readLine()) != null) {
				buffer.append(line);
			}
			reader.close();
			conn.disconnect();

			ImageObject imageObject = new Gson().fromJson(buffer.toString(), ImageObject.class);
			// Only result 1 counts as success; any other value falls through to the failure
			// message below.
			if (imageObject.getResult() == 1) {
				handler.sendEmptyMessage(1022);
				return imageObject.getImgPath();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		handler.sendEmptyMessage(1023);
		return null;
	}
}

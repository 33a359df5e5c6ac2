/*
 * Streams one file to an HTTP client as a download. It sets the type, the attachment name and the
 * length first, then copies the bytes to the response stream in 8 KB chunks.
 */
package cn.fx12.cable.service;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FileDownload {
	/**
	 * Sends the file at this absolute path as an attachment under its own name.
	 */
	public static void download(HttpServletRequest request, HttpServletResponse response, String path)
			throws IOException {
		File file = new File(path);
		response.setContentType("application/octet-stream");
		// URLEncoder writes a space as '+'. Replacing it keeps a space percent-encoded, so "a
		// b.txt" is sent as a%20b.txt.
		response.setHeader("Content-Disposition", "attachment; filename=\""
				+ URLEncoder.encode(file.getName(), "UTF-8").replace("+", "%20") + "\"");
		response.setContentLengthLong(file.length());
		InputStream in = new FileInputStream(file);
		try {
			OutputStream out = response.getOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			out.flush();
		} finally {
			in.close();
		}
	}
}

package cn.fx12.cable.service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.ProgressListener;

/**
 * Keeps an upload's progress in the session under key + "_per", "_size" and "_index", where
 * "getPer" reads it.
 */
public class MyProgressListener implements ProgressListener {
	private HttpSession session;
	private String key;

	public MyProgressListener(HttpServletRequest request, String key) {
		this.session = request.getSession();
		this.key = key;
	}

	@Override
	public void update(long bytesRead, long contentLength, int items) {
		// contentLength is -1 when the size is unknown. The percentage is then left as it was, so
		// no Infinity or NaN is stored. For example, 512 of 2048 bytes gives 25.0.
		if (contentLength > 0) {
			session.setAttribute(key + "_per", Double.valueOf(bytesRead * 100.0 / contentLength));
		}
		session.setAttribute(key + "_size", Long.toString(contentLength));
		// items is the number of the part being read, 0 before the first.
		session.setAttribute(key + "_index", Integer.toString(items));
	}
}

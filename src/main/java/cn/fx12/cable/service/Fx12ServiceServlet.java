/*
 * Relays the body fetched from a service URL to the caller as plain UTF-8 text, with POST handled
 * as GET. The URL comes from the system property cable.service.url, read on every request, with a
 * fixed default. If the fetch fails for any reason, the caller gets a preset list item instead.
 */
package cn.fx12.cable.service;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Fx12ServiceServlet extends HttpServlet {
	private static final long serialVersionUID = -7368225680407826408L;

	public Fx12ServiceServlet() {
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		this.doGet(request, response);

	}

	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		response.setContentType("text/plain");
		response.setCharacterEncoding("UTF-8");
		PrintWriter out = response.getWriter();
		HttpURLConnection url_con = null;
		String contentStr = "<li>未检测到其他可连设备</li>";
		try {
			StringBuffer temp = new StringBuffer();
			URL url = new URL(System.getProperty("cable.service.url", "http://cable-service.example/service"));
			url_con = (HttpURLConnection) url.openConnection();
			url_con.setDoOutput(true);
			url_con.setRequestMethod("GET");
			url_con.getOutputStream().flush();
			url_con.getOutputStream().close();
			InputStream in = url_con.getInputStream();
			BufferedReader rd = new BufferedReader(new InputStreamReader(in));

			// the response is passed on as it came, line breaks included
			int ch;
			while ((ch = rd.read()) != -1) {
				temp.append((char) ch);
			}
			// The body replaces the default only after it is read to the end, so a failure midway
			// returns the default rather than a partial reply.
			contentStr = new String(temp);
		} catch (Exception e) {
			// keep the default content
		} finally {
			// url_con stays null when the URL or the connection could not be built.
			if (url_con != null) {
				url_con.disconnect();
			}
		}
		out.write(contentStr);
		out.flush();
		out.close();
	}

}

/*
 * Redirects the client to one of three home pages chosen from the request locale. The choice is
 * the same as in I18nFilter, but the browser makes a new request instead of being forwarded; POST
 * is treated as GET.
 */
package cn.fx12.cable.service;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class I18nServlet extends HttpServlet {

	@Override
	public void init(ServletConfig config) throws ServletException {
		// Calling super keeps getServletConfig working for this servlet.
		super.init(config);
	}

	@Override
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		this.doGet(request, response);
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		Locale loc = request.getLocale();
		System.out.println("****************************" + loc + "***********************************");
		if ("zh_CN".equals(loc.toString())) {
			// The relative target resolves against the request URL, so the page is looked up in
			// the same folder as the request.
			response.sendRedirect("./home.html"); 
		} else if ("zh_TW".equals(loc.toString())
				|| "zh_HK".equals(loc.toString())) {
			response.sendRedirect("./home_zh_TW.html");
		} else {
			response.sendRedirect("./home_en.html");
		}
	}

	

}

/*
 * Picks a home page by the request locale for any servlet path ending in a slash. It forwards
 * there on the server, so the browser address does not change. Other paths pass down the filter
 * chain untouched.
 */
package cn.fx12.cable.service;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public class I18nFilter implements Filter {
	


	@Override
	public void destroy() {
		
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		String path =((HttpServletRequest) request).getServletPath();
		System.out.println("path:" + path);
		System.out.println("path:" + path);
		if (path.endsWith("/")) {
			// With no Accept-Language header, the container supplies its default locale, and that
			// locale then selects the page.
			Locale loc = request.getLocale();
			
			System.out.println("****************************" + loc + "***********************************");

			// Only exact toString matches count, so plain zh, or a locale with a script or variant
			// added, gets the English page.
			if ("zh_CN".equals(loc.toString())) {
				request.getRequestDispatcher("./home.html").forward(request, response); 
			} else if ("zh_TW".equals(loc.toString())
					|| "zh_HK".equals(loc.toString())) {
				request.getRequestDispatcher("./home_zh_TW.html").forward(request, response); 
			} else {
				request.getRequestDispatcher("./home_en.html").forward(request, response); 
			}
		} else {
			chain.doFilter(request, response);
		}
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		
	}

}

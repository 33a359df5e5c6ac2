/*
 * Android service that hosts the embedded Jetty server. On create it records itself as the shared
 * context, makes the external storage folder that backs part of the static content, mounts the
 * servlets and the language filter on every request, and starts listening. On destroy it stops the
 * server.
 */
package cn.fx12.cable.service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import java.io.File;
import java.util.EnumSet;

import javax.servlet.DispatcherType;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.util.resource.ResourceCollection;

import ustc.lfr.ftp.Globals;

/**
 * The start: runs the web server on the port in system property cable.port (default 8080) while
 * the service lives.
 */
public class JettyService extends Service {
	private Server server;

	@Override
	public void onCreate() {
		super.onCreate();
		// Must be set before any request arrives, because ApkUtil and Phonestatus read
		// Globals.context.
		Globals.context = this;
		// icons that AppInitial exports are served from here, beside the home pages in the code
		File root = new File(Environment.getExternalStorageDirectory(), "ustc" + File.separator
				+ "webapps" + File.separator + "root");
		root.mkdirs();
		try {
			ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
			// A path is looked up in the bundled /webapp first and then in the storage folder, so
			// a file present in both is served from /webapp.
			context.setBaseResource(new ResourceCollection(
					Resource.newResource(JettyService.class.getResource("/webapp")),
					Resource.newResource(root)));
			context.addServlet(CommonServlet.class, "/CommonServlet");
			context.addServlet(CommonsUploadServlet.class, "/CommonsUploadServlet");
			context.addServlet(Fx12ServiceServlet.class, "/Fx12ServiceServlet");
			context.addServlet(I18nServlet.class, "/I18nServlet");
			// Serves from the base resource every path the servlets above don't take.
			context.addServlet(DefaultServlet.class, "/");
			context.addFilter(I18nFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
			server = new Server(Integer.getInteger("cable.port", 8080));
			server.setHandler(context);
			server.start();
		} catch (Exception e) {
			// A failed start is rethrown unchecked, so creating the service fails instead of
			// running without a server.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onDestroy() {
		try {
			server.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

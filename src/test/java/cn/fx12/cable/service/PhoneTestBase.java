/*
 * Gives Robolectric tests a running JettyService and an HTTP client for it. Before each test,
 * startService clears the static AppUtil fields, prepares the phone, picks a free port and
 * publishes it in the cable.port system property before the service is created, and installs a
 * fresh default CookieManager so requests share one session. Tests then use the helpers, which all
 * reach the service through open and the shared port. serve adds a second local server, which
 * stopService shuts down after joining the app's threads and draining the main looper.
 */
package cn.fx12.cable.service;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import cn.fx12.apkoperate.AppUtil;
import ustc.lfr.ftp.fileoperator.FileOperation;

/**
 * Prepares the phone as PhoneRun does, starts the real JettyService on a free port for each test
 * and speaks HTTP to it as a browser, with a session cookie.
 */
public abstract class PhoneTestBase {
	protected JettyService service;
	protected int port;
	protected File sd;
	private HttpServer served;

	@Before
	public void startService() throws Exception {
		// one storage folder for the JVM, as FileOperation keeps the first it saw
		sd = new File(FileOperation.getSDPath());
		// Makes Robolectric's external storage directory the same folder, so the app and the write
		// and text helpers meet under sd.
		ShadowEnvironment.setExternalStorageDirectory(sd.toPath());
		// a new process on the phone: AppUtil forgets the previous test's context
		for (String name : new String[] { "context", "packageManager" }) {
			Field field = AppUtil.class.getDeclaredField(name);
			field.setAccessible(true);
			// Both fields are static, so set takes null as the target object.
			field.set(null, null);
		}
		PhoneRun.preparePhone();
		// Binding port 0 lets the system pick a free port; the socket is closed at once so the
		// service can bind that port itself.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// The property is in place before create() runs.
		System.setProperty("cable.port", Integer.toString(port));
		// A new manager per test drops the previous test's session cookie; HttpURLConnection uses
		// the default handler, so later requests carry this test's session.
		CookieHandler.setDefault(new CookieManager());
		service = Robolectric.buildService(JettyService.class).create().get();
	}

	@After
	public void stopService() throws InterruptedException {
		// the app's background threads end and deliver their callbacks within this test
		boolean waited;
		// Joining one thread can let the app start another, so the scan repeats until a whole pass
		// finds no live thread with the default Thread- name prefix.
		do {
			waited = false;
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				if (thread.getName().startsWith("Thread-") && thread.isAlive()) {
					thread.join();
					waited = true;
				}
			}
		} while (waited);
		// Runs the callbacks those threads posted to the main looper before the service is
		// destroyed.
		shadowOf(Looper.getMainLooper()).idle();
		service.onDestroy();
		// served is set only when the test called serve.
		if (served != null) {
			served.stop(0);
		}
	}

	protected HttpURLConnection open(String path, String language) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		// Tests pass a language to check localized replies; get(path) sends en.
		con.setRequestProperty("Accept-Language", language);
		return con;
	}

	protected String get(String path, String language) throws IOException {
		// Reads the whole body as UTF-8; an error status makes getInputStream throw an IOException
		// instead.
		return new String(read(open(path, language).getInputStream()), "UTF-8");
	}

	protected String get(String path) throws IOException {
		return get(path, "en");
	}

	protected String upload(String field, String fileName, byte[] content) throws IOException {
		HttpURLConnection con = open("/CommonsUploadServlet", "en");
		con.setDoOutput(true);
		// The body is built by hand: the --XyZ delimiter, the part headers, a blank line, the
		// bytes, then the closing --XyZ--; fileName is sent as given, folders included.
		con.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
		try (OutputStream out = con.getOutputStream()) {
			out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"" + field + "\"; filename=\""
					+ fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			out.write(content);
			out.write("\r\n--XyZ--\r\n".getBytes("UTF-8"));
		}
		return new String(read(con.getInputStream()), "UTF-8");
	}

	/** Serves body at path from a server on 127.0.0.1; returns its URL. */
	protected String serve(String path, byte[] body) throws IOException {
		// Port 0 picks a free port; served holds only the latest server.
		served = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		served.createContext(path, exchange -> {
			// The request body is drained before replying, and the declared length equals
			// body.length exactly.
			exchange.getRequestBody().readAllBytes();
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		served.start();
		return "http://127.0.0.1:" + served.getAddress().getPort() + path;
	}

	/** Waits up to ten seconds, idling the main looper, for a non-null answer. */
	protected static <T> T await(Callable<T> answer) throws Exception {
		// 100 tries with 100 ms sleeps make the ten seconds; the looper is idled before each check
		// so main-thread callbacks can produce the answer.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T it = answer.call();
			if (it != null) {
				return it;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no answer in time");
	}

	/** The activities that the app started, in their order. */
	protected static List<Intent> startedActivities() {
		List<Intent> intents = new ArrayList<Intent>();
		Intent intent;
		// Each call removes the most recently started intent, so adding at index 0 restores start
		// order; the queue is emptied, so a second call returns an empty list.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			intents.add(0, intent);
		}
		return intents;
	}

	protected File write(String path, String content) throws IOException {
		File file = new File(sd, path);
		// Creates missing parent folders; an existing file is overwritten.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes("UTF-8"));
		return file;
	}

	static byte[] read(InputStream in) throws IOException {
		// try (in) closes the stream even when reading fails.
		try (in) {
			return in.readAllBytes();
		}
	}

	protected Set<String> zipEntries(String path) throws IOException {
		Set<String> names = new TreeSet<>();
		// The TreeSet keeps names sorted, so tests compare them regardless of their order in the
		// archive.
		try (ZipInputStream zip = new ZipInputStream(open(path, "en").getInputStream())) {
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				names.add(entry.getName());
			}
		}
		return names;
	}

	static String text(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}
}

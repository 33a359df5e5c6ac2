/*
 * Exercises the app endpoints of CommonServlet against the sample apps of PhoneRun: Notes, Game
 * and the system app Settings. It covers listing user apps, system apps and APK files on storage,
 * installing, uninstalling, exporting, installing from a web download, version queries, statistic
 * events and exported icons, plus the AppInfos table of AppInfoDb. Install and uninstall requests
 * are checked only through the activity intents they start.
 */
package cn.fx12.cable.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.DatabaseUtils;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.fx12.apkoperate.AppInfoDb;

@RunWith(RobolectricTestRunner.class)
public class AppsTest extends PhoneTestBase {
	/**
	 * The MIME type that every install intent is expected to carry.
	 */
	private static final String APK_TYPE = "application/vnd.android.package-archive";

	@Test
	public void appListsSplitUserAndSystemApps() throws Exception {
		// type=0 lists user apps and type=1 system apps. Settings alone has FLAG_SYSTEM, so it
		// appears only in the second list.
		Map<String, JSONObject> user = byPkg(new JSONArray(get("/CommonServlet?fun=app_ls&type=0")));
		assertEquals("Notes", user.get("com.example.notes").getString("name"));
		assertEquals("1.2", user.get("com.example.notes").getString("ver"));
		// The install time is expected as yyyy-MM-dd HH:mm:ss, and the path is the APK file
		// PhoneRun wrote in the data directory's app folder.
		assertTrue(user.get("com.example.game").getString("time").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertTrue(user.get("com.example.game").getString("path").endsWith("/app/com.example.game.apk"));
		assertFalse(user.containsKey("com.android.settings"));
		Map<String, JSONObject> system = byPkg(new JSONArray(get("/CommonServlet?fun=app_ls&type=1")));
		assertEquals("Settings", system.get("com.android.settings").getString("name"));
		assertFalse(system.containsKey("com.example.notes"));
	}

	@Test
	public void apkFilesOnStorageWithTheirInstalledStatus() throws Exception {
		copyFixture("Download/game.apk");
		write("Download/broken.apk", "not an apk");
		// type=2 lists the .apk files on storage. A file that isn't a readable APK still appears,
		// with its file name as pkg and name, marked uninstalled.
		Map<String, JSONObject> apks = byPkg(new JSONArray(get("/CommonServlet?fun=app_ls&type=2")));
		JSONObject game = apks.get("com.example.game");
		assertEquals("Game", game.getString("name"));
		assertEquals("3.0", game.getString("ver"));
		// The file holds version 3.0 while 2.0 is installed, so ins_type names the installed
		// version. The path is relative to the storage root.
		assertEquals("installed(v2.0)", game.getString("ins_type"));
		assertEquals("/Download/game.apk", game.getString("path"));
		assertEquals("appIcons/com.example.game.png", game.getString("img_src"));
		assertEquals("broken.apk", apks.get("broken.apk").getString("name"));
		assertEquals("uninstalled", apks.get("broken.apk").getString("ins_type"));
	}

	@Test
	public void installAndApkUploadOpenTheInstaller() throws Exception {
		// Each path[] value, relative to the storage root, starts one installer. An uploaded APK
		// is saved to tmp/ and answered with a script that calls the page's upload callback, and
		// it is installed as well. That gives three intents, in request order.
		assertEquals("t", get("/CommonServlet?fun=install&path[]=/Download/a.apk&path[]=/Download/b.apk"));
		assertEquals("<script>parent.Pica.gen.uploadCallback('app', 't')</script>",
				upload("apk_file_name", "game.apk", fixture()).trim());
		assertArrayEquals(fixture(), Files.readAllBytes(new File(sd, "tmp/game.apk").toPath()));
		List<Intent> started = startedActivities();
		assertEquals(3, started.size());
		assertInstaller(started.get(0), new File(sd, "Download/a.apk"));
		assertInstaller(started.get(1), new File(sd, "Download/b.apk"));
		assertInstaller(started.get(2), new File(sd, "tmp/game.apk"));
	}

	@Test
	public void appDelDeletesAndUninsOpensTheUninstaller() throws Exception {
		File a = write("old/a.apk", "a");
		File b = write("old/b.apk", "b");
		// app_del deletes each listed file. unins only starts one ACTION_DELETE intent with a
		// package: URI per package.
		assertEquals("t", get("/CommonServlet?fun=app_del&path[]=/old/a.apk&path[]=/old/b.apk"));
		assertFalse(a.exists() || b.exists());

		assertEquals("t", get("/CommonServlet?fun=unins&pkg[]=com.example.notes&pkg[]=com.example.game"));
		List<Intent> started = startedActivities();
		assertEquals(Intent.ACTION_DELETE, started.get(0).getAction());
		assertEquals("package:com.example.notes", started.get(0).getDataString());
		assertEquals("package:com.example.game", started.get(1).getDataString());
	}

	@Test
	public void exportSendsOneApkAsItselfAndMoreAsZipOfApks() throws Exception {
		Map<String, JSONObject> user = byPkg(new JSONArray(get("/CommonServlet?fun=app_ls&type=0")));
		String notes = user.get("com.example.notes").getString("path");
		String game = user.get("com.example.game").getString("path");
		// A single APK path exports that APK's own bytes, which PhoneRun wrote as "APK of <pkg>".
		assertEquals("APK of com.example.notes", new String(read(open("/CommonServlet?fun=export&path=" + notes, "en").getInputStream()), "UTF-8"));
		write("more/extra.apk", "extra");
		write("more/readme.txt", "readme");
		// Exporting a non-APK file must not send its contents.
		assertFalse(new String(read(open("/CommonServlet?fun=export&path=" + new File(sd, "more/readme.txt"), "en").getInputStream()), "UTF-8").contains("readme"));
		// Several comma-separated paths give a zip: the APKs go in under their file names and a
		// folder's .apk files under the folder's name, while its .txt file is left out.
		assertEquals(new TreeSet<>(Set.of("com.example.notes.apk", "com.example.game.apk", "more/extra.apk")),
				zipEntries("/CommonServlet?fun=export&path=" + notes + "," + game + "," + new File(sd, "more")));
	}

	@Test
	public void webInstallDownloadsThenOpensTheInstaller() throws Exception {
		String url = serve("/game.apk", fixture());
		// The download runs in the background as in FileDownloader. The query reports its percent
		// until it reaches 100; the file then sits at temp/<pkg>.<v_code>.apk and an installer is
		// started for it.
		assertEquals("t", get("/CommonServlet?fun=web_ins&url=" + url + "&pkg=com.example.game&v_code=3"));
		await(() -> "100".equals(get("/CommonServlet?fun=web_ins&type=query&pkg=com.example.game&v_code=3")) ? true : null);
		assertArrayEquals(fixture(), Files.readAllBytes(new File(sd, "temp/com.example.game.3.apk").toPath()));
		assertInstaller(startedActivities().get(0), new File(sd, "temp/com.example.game.3.apk"));
		// A download that was never started is answered with -1.
		assertEquals("-1", get("/CommonServlet?fun=web_ins&type=query&pkg=com.example.none&v_code=1"));
	}

	@Test
	public void packagesAndVersionCodes() throws Exception {
		// get_pkgs maps every package to its versionCode. get_v_code gives one package's code, or
		// -1 for a package that isn't installed.
		JSONObject pkgs = new JSONObject(get("/CommonServlet?fun=get_pkgs"));
		assertEquals(12, pkgs.getInt("com.example.notes"));
		assertEquals(35, pkgs.getInt("com.android.settings"));
		assertEquals("2", get("/CommonServlet?fun=get_v_code&pkg=com.example.game"));
		assertEquals("-1", get("/CommonServlet?fun=get_v_code&pkg=com.example.none"));
	}

	@Test
	public void statisticAnswersWithAndWithoutLabel() throws Exception {
		// A statistic event gets an empty page, with a label or without one.
		assertEquals("", get("/CommonServlet?fun=statistic&event=open").trim());
		assertEquals("", get("/CommonServlet?fun=statistic&event=open&label=apps").trim());
	}

	@Test
	public void iconsAreServedAfterTheAppListWasRead() throws Exception {
		get("/CommonServlet?fun=app_ls&type=0");
		// Settings has an adaptive icon
		for (String pkg : new String[] { "com.example.notes", "com.android.settings" }) {
			// Icons are exported in the background after app_ls, so each one is polled until it
			// can be read. Then the first four bytes must match the PNG signature, including the
			// adaptive icon of Settings.
			byte[] png = await(() -> {
				try {
					return read(open("/appIcons/" + pkg + ".png", "en").getInputStream());
				} catch (IOException notYet) {
					return null;
				}
			});
			assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, Arrays.copyOf(png, 4));
		}
	}

	@Test
	public void appInfoRowsAreRebuiltRenamedAndDeleted() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// initialAppInfoDB fills one row for Notes, and update and delete, given 0, act on that
		// row.
		new AppInfoDb(app, true);
		AppInfoDb db = new AppInfoDb(app, true);
		db.initialAppInfoDB(new PackageInfo[] { app.getPackageManager().getPackageInfo("com.example.notes", 0) });
		db.update(0, "Notebook");
		assertEquals("Notebook", DatabaseUtils.stringForQuery(db.getReadableDatabase(), "select label from AppInfos", null));
		db.delete(0);
		assertEquals(0, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "AppInfos"));
	}

	/**
	 * An install intent must be ACTION_VIEW with the APK MIME type and the file: URI of the APK.
	 */
	private static void assertInstaller(Intent intent, File apk) {
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(APK_TYPE, intent.getType());
		assertEquals(Uri.fromFile(apk), intent.getData());
	}

	/**
	 * Indexes a JSON app list by its pkg field; a later entry with the same pkg replaces an
	 * earlier one.
	 */
	private static Map<String, JSONObject> byPkg(JSONArray apps) throws Exception {
		Map<String, JSONObject> map = new HashMap<>();
		for (int i = 0; i < apps.length(); i++) {
			map.put(apps.getJSONObject(i).getString("pkg"), apps.getJSONObject(i));
		}
		return map;
	}

	/**
	 * The game.apk test resource, which the tests expect to parse as com.example.game version 3.0.
	 */
	private static byte[] fixture() throws IOException {
		try (InputStream in = AppsTest.class.getResourceAsStream("/game.apk")) {
			return read(in);
		}
	}

	/**
	 * Writes the fixture at that path under storage, creating missing parent folders first.
	 */
	private void copyFixture(String path) throws IOException {
		File file = new File(sd, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), fixture());
	}
}

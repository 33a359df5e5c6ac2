/*
 * Exercises the file endpoints of CommonServlet on external storage: phone info, folder listing,
 * creating, renaming, deleting, copying and moving, downloads, and the answer to an unknown
 * function. Request paths are relative to the storage root. The calls checked for success answer
 * "t", and a refused paste answers "f".
 */
package cn.fx12.cable.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class FilesTest extends PhoneTestBase {
	@Test
	public void phoneInfo() throws Exception {
		JSONObject info = new JSONObject(get("/CommonServlet?fun=ph_info"));
		File disk = new File(System.getProperty("user.dir"));
		// PhoneRun registers StatFs figures in whole blocks, so the expected total is the disk
		// size rounded down to a block multiple. Both storages use the same disk, so ph_all equals
		// sd_all.
		long blocks = disk.getTotalSpace() / ShadowStatFs.BLOCK_SIZE;
		assertEquals(Build.MODEL, info.getString("type"));
		assertEquals(StringUtil.formatSize(blocks * ShadowStatFs.BLOCK_SIZE), info.getString("sd_all"));
		assertEquals(info.getString("sd_all"), info.getString("ph_all"));
		// Two decimals and a unit, as formatSize writes any size of 1024 bytes or more.
		assertTrue(info.getString("sd_avail").matches("\\d+\\.\\d\\d [KMG]?B"));
		// The ftp field carries the Wi-Fi address that PhoneRun sets.
		assertEquals("127.0.0.1", info.getString("ftp"));
	}

	@Test
	public void dirListsFoldersFirstAndTellsEmptyAndMissingFolders() throws Exception {
		write("docs/Alpha.txt", "abc");
		new File(sd, "docs/zeta").mkdirs();
		new File(sd, "docs/beta").mkdirs();
		JSONObject dir = new JSONObject(get("/CommonServlet?fun=dir&dest_path=/docs"));
		JSONArray addr = dir.getJSONArray("addr");
		// addr starts at the root, named SD, and goes down to dest_path.
		assertEquals("SD", addr.getJSONObject(0).getString("name"));
		assertEquals("/docs", addr.getJSONObject(1).getString("path"));
		JSONArray files = dir.getJSONArray("files");
		assertEquals(3, files.length());
		// Folders come first, then files, each by name ignoring case as in ComparatorFileformat.
		// So beta and zeta precede Alpha.txt, whose 3 bytes show as "3 B".
		assertEquals("beta", files.getJSONObject(0).getString("name"));
		assertEquals("Folder", files.getJSONObject(0).getString("type_size"));
		assertEquals("zeta", files.getJSONObject(1).getString("name"));
		assertEquals("/docs/Alpha.txt", files.getJSONObject(2).getString("path"));
		assertEquals("3 B", files.getJSONObject(2).getString("type_size"));
		assertEquals("text", files.getJSONObject(2).getString("file_type"));

		// An empty folder and a missing one get only an exc message, in the request's language. A
		// missing folder is reported as lacking permissions.
		assertEquals("empty folder", new JSONObject(get("/CommonServlet?fun=dir&dest_path=/docs/beta")).getString("exc"));
		assertEquals("该文件夹为空", new JSONObject(get("/CommonServlet?fun=dir&dest_path=/docs/beta", "zh-CN")).getString("exc"));
		assertEquals("Insufficient permissions", new JSONObject(get("/CommonServlet?fun=dir&dest_path=/nothing")).getString("exc"));
	}

	@Test
	public void newFolderRenameAndDelete() throws Exception {
		// A second folder with the same name gets "(2)" appended instead of failing.
		assertEquals("t", get("/CommonServlet?fun=file_new&dest_path=/made&new_file=photos"));
		get("/CommonServlet?fun=file_new&dest_path=/made&new_file=photos");
		assertTrue(new File(sd, "made/photos").isDirectory());
		assertTrue(new File(sd, "made/photos(2)").isDirectory());

		write("made/a.txt", "a");
		assertEquals("t", get("/CommonServlet?fun=rename&src_path=/made/a.txt&new_name=b.txt"));
		assertFalse(new File(sd, "made/a.txt").exists());
		assertEquals("a", text(new File(sd, "made/b.txt")));
		// Renaming a file to its own name still answers t and leaves the content as it was.
		assertEquals("t", get("/CommonServlet?fun=rename&src_path=/made/b.txt&new_name=b.txt"));
		assertEquals("a", text(new File(sd, "made/b.txt")));

		write("made/photos/p.jpg", "p");
		// file_del takes several paths and removes a folder together with its contents.
		assertEquals("t", get("/CommonServlet?fun=file_del&src_path[]=/made/b.txt&src_path[]=/made/photos"));
		assertFalse(new File(sd, "made/b.txt").exists());
		assertFalse(new File(sd, "made/photos").exists());
		assertTrue(new File(sd, "made/photos(2)").exists());
	}

	@Test
	public void pasteCopiesOrCutsButNotIntoItself() throws Exception {
		write("from/x.txt", "x");
		write("from/sub/y.txt", "y");
		new File(sd, "to").mkdirs();
		get("/CommonServlet?fun=paste&src_path[]=/from/x.txt&src_path[]=/from/sub&dest_path=/to&type=copy");
		assertEquals("x", text(new File(sd, "to/x.txt")));
		assertEquals("y", text(new File(sd, "to/sub/y.txt")));
		assertTrue(new File(sd, "from/x.txt").exists());

		get("/CommonServlet?fun=paste&src_path[]=/from/x.txt&dest_path=/to/sub&type=cut");
		assertEquals("x", text(new File(sd, "to/sub/x.txt")));
		assertFalse(new File(sd, "from/x.txt").exists());

		// Moving a folder into its own subfolder is refused with f, and nothing changes.
		assertEquals("f", get("/CommonServlet?fun=paste&src_path[]=/from&dest_path=/from/sub&type=cut"));
		assertFalse(new File(sd, "from/sub/from").exists());
		assertEquals("y", text(new File(sd, "from/sub/y.txt")));
	}

	@Test
	public void downloadSendsOneFileAsItselfAndMoreAsZip() throws Exception {
		write("dl/one.txt", "one");
		write("dl/two.txt", "two");
		HttpURLConnection con = open("/CommonServlet?fun=download&src_path=/dl/one.txt", "en");
		assertEquals("one", new String(read(con.getInputStream()), "UTF-8"));
		assertTrue(con.getHeaderField("Content-Disposition").contains("one.txt"));

		// One file is sent as itself. Several comma-separated files give a zip keyed by their
		// names, and a folder a zip with entries under its own name.
		assertEquals(new TreeSet<>(Set.of("one.txt", "two.txt")), zipEntries("/CommonServlet?fun=download&src_path=/dl/one.txt,/dl/two.txt"));
		assertEquals(new TreeSet<>(Set.of("dl/one.txt", "dl/two.txt")), zipEntries("/CommonServlet?fun=download&src_path=/dl"));
		write("../outside.txt", "outside");
		// A path that climbs above the storage root with .. gets an empty answer.
		assertEquals("", get("/CommonServlet?fun=download&src_path=/../outside.txt"));
	}

	@Test
	public void unknownFunAnswersAnEmptyPageAndServingGoesOn() throws Exception {
		// An unknown or absent fun gets an empty page, and later requests are still served.
		assertEquals("", get("/CommonServlet?fun=nothing"));
		assertEquals("", get("/CommonServlet"));
		assertTrue(get("/CommonServlet?fun=ph_info").contains("127.0.0.1"));
	}
}

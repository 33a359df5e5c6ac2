/*
 * Checks uploads over HTTP and through FileOperation directly. The target folder comes from an
 * earlier dir request in the same cookie session, and the reply is a script calling uploadCallback
 * with a field name and t or f; getPer then reports percentage and size.
 */
package cn.fx12.cable.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ustc.lfr.ftp.fileoperator.FileOperation;

@RunWith(RobolectricTestRunner.class)
public class UploadTest extends PhoneTestBase {
	private static final String FILE_OK = "<script>parent.Pica.gen.uploadCallback('file', 't')</script>";

	@Test
	public void uploadLandsInTheOpenFolderAndCountsItsProgress() throws Exception {
		new File(sd, "up").mkdirs();
		get("/CommonServlet?fun=dir&dest_path=/up");
		// The Windows-style folder part of the file name is dropped, so the file lands as
		// up/note.txt.
		assertEquals(FILE_OK, upload("userfile1", "C:\\docs\\note.txt", "hello".getBytes("UTF-8")).trim());
		assertEquals("hello", text(new File(sd, "up/note.txt")));
		JSONObject per = new JSONObject(get("/CommonServlet?fun=getPer&per_pre=1"));
		assertEquals("100.0", per.getString("file_per"));
		String firstSize = per.getString("file_size");

		upload("userfile1", "second.txt", "hello, again".getBytes("UTF-8"));
		assertEquals("100.0", new JSONObject(get("/CommonServlet?fun=getPer&per_pre=2")).getString("file_per"));
		assertEquals("0", get("/CommonServlet?fun=resetUploadCount"));
		upload("userfile1", "C:\\docs\\last.txt", "hello, again".getBytes("UTF-8"));
		per = new JSONObject(get("/CommonServlet?fun=getPer&per_pre=1"));
		// After resetUploadCount answers 0, file_size reflects only the 12-byte "hello, again",
		// which is 7 bytes more than the 5-byte "hello" of the first upload.
		assertEquals(Long.parseLong(firstSize) + 7, Long.parseLong(per.getString("file_size")));
	}

	@Test
	public void storageUploadTakesAFreeNameAndReportsSuccess() throws Exception {
		write("up/a.txt", "old");
		try (FileInputStream in = new FileInputStream(write("new.txt", "new"))) {
			// up/a.txt already exists, so the upload must take the next free name, a(2).txt.
			assertTrue(FileOperation.upload(new File(sd, "up/a.txt").getPath(), in));
		}
		assertEquals("new", text(new File(sd, "up/a(2).txt")));
	}

	@Test
	public void uploadWithoutFileOrOutsideStorageFails() throws Exception {
		// A part whose field is not userfile1 gives an empty field name and f.
		assertEquals("<script>parent.Pica.gen.uploadCallback('', 'f')</script>", upload("other", "a.txt", new byte[1]).trim());

		get("/CommonServlet?fun=dir&dest_path=/../outside");
		assertEquals("<script>parent.Pica.gen.uploadCallback('file', 'f')</script>",
				upload("userfile1", "evil.txt", "x".getBytes("UTF-8")).trim());
		// dest_path climbs above storage; the upload reports f and the file appears neither in
		// that folder nor beside sd.
		assertFalse(new File(sd.getParentFile(), "outside/evil.txt").exists());
		assertFalse(new File(sd.getParentFile(), "evil.txt").exists());
	}
}

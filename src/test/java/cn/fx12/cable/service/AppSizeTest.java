/*
 * Checks app sizes: through the HTTP API once the app list has been read, and directly on the
 * AppSize rows of DatabaseOperate.
 */
package cn.fx12.cable.service;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.fx12.apkoperate.DatabaseOperate;

@RunWith(RobolectricTestRunner.class)
public class AppSizeTest extends PhoneTestBase {
	@Test
	public void sizeArrivesAfterTheAppListWasRead() throws Exception {
		get("/CommonServlet?fun=app_ls&type=0");
		// The size reads "-" until it is known, so the query is repeated. It must equal the
		// formatted 8000 bytes, "7.81 KB".
		String size = await(() -> {
			String it = new JSONObject(get("/CommonServlet?fun=get_app&pkg=com.example.notes")).getString("size");
			return "-".equals(it) ? null : it;
		});
		assertEquals(StringUtil.formatSize(PhoneRun.APP_SIZE), size);
	}

	@Test
	public void sizeRowsAreRenamedAndDeleted() throws Exception {
		DatabaseOperate db = new DatabaseOperate(RuntimeEnvironment.getApplication(), true);
		db.getWritableDatabase().execSQL("insert into AppSize(uid, package_name, size) values (7, 'com.example.a', '5')");
		// Renaming uid 7's row keeps its size, and once the row is deleted getSize gives -1.
		db.update(7, "com.example.b");
		assertEquals(5, db.getSize("com.example.b"));
		db.delete(7);
		assertEquals(-1, db.getSize("com.example.b"));
	}
}

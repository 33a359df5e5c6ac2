package cn.fx12.cable.service;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppSizeTest extends PhoneTestBase {
	@Test
	public void sizeArrivesAfterTheAppListWasRead() throws Exception {
		get("/CommonServlet?fun=app_ls&type=0");
		String size = await(() -> {
			String it = new JSONObject(get("/CommonServlet?fun=get_app&pkg=com.example.notes")).getString("size");
			return "-".equals(it) ? null : it;
		});
		assertEquals(StringUtil.formatSize(PhoneRun.APP_SIZE), size);
	}
}

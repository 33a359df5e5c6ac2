/*
 * Checks that the home page at / is written in English or Chinese, following the language of each
 * request.
 */
package cn.fx12.cable.service;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomePageTest extends PhoneTestBase {
	@Test
	public void homePageFollowsTheLanguage() throws Exception {
		assertTrue(get("/", "en").contains("Virtual Data Cable"));
		assertTrue(get("/", "zh-CN").contains("虚拟数据线"));
	}
}

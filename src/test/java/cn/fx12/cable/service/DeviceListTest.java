/*
 * Checks that Fx12ServiceServlet returns, unchanged, the device list answered by the address in
 * cable.service.url.
 */
package cn.fx12.cable.service;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceListTest extends PhoneTestBase {
	@Test
	public void listsTheDevicesThatTheServiceKnows() throws Exception {
		String devices = "<li>phoneA</li>\n<li>phoneB</li>\n";
		System.setProperty("cable.service.url", serve("/service", devices.getBytes("UTF-8")));
		assertEquals(devices, get("/Fx12ServiceServlet"));
	}
}

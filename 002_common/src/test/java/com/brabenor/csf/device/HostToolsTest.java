package com.brabenor.csf.device;

import static org.junit.Assert.assertTrue;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.alibaba.fastjson.JSONObject;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;

/**
 * System information through Sigar, and ping, traceroute and telnet to 127.0.0.1.
 */
public class HostToolsTest extends DeviceTestSupport {

	@Test
	public void systemInfoAnswersCpuMemoryAndDisk() throws Exception {
		JSONObject data = json(mvc.perform(get("/bs/systemInfo/details").session(session))).getJSONObject("data");
		assertTrue(data.toString(), !data.getJSONObject("cpu").getString("model").isEmpty()
				&& data.getJSONObject("mem").getLongValue("total") > 0 && data.getJSONObject("disk").containsKey("total"));
	}

	/** polls the progress of a run until its output matches or it finishes as wanted, for at most 30 s */
	private JSONObject waitFor(String uuid, String text, boolean finished) throws Exception {
		JSONObject info = null;
		for (int i = 0; i < 150; i++) {
			info = json(mvc.perform(get("/bs/exploration/explorationInfo/" + uuid).session(session)));
			if (info.getString("data").contains(text) && info.getBooleanValue("isFinish") == finished) {
				return info;
			}
			Thread.sleep(200);
		}
		throw new AssertionError(info);
	}

	@Test
	public void pingRunsUntilStopped() throws Exception {
		String uuid = json(postJson("/bs/exploration/ping", "{\"ip\":\"127.0.0.1\"}")).getString("uuid");
		waitFor(uuid, "icmp_seq=2", false);
		mvc.perform(delete("/bs/exploration/explorationInfo/" + uuid).session(session).with(csrf()))
				.andExpect(status().isOk());
		waitFor(uuid, "icmp_seq", true);
	}

	@Test
	public void tracerouteRunsToItsEnd() throws Exception {
		String uuid = json(postJson("/bs/exploration/traceroute", "{\"ip\":\"127.0.0.1\"}")).getString("uuid");
		waitFor(uuid, " 1  ", true);
	}

	@Test
	public void telnetConnectsToAnOpenPort() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			String info = json(postJson("/bs/exploration/telnet",
					"{\"ip\":\"127.0.0.1\",\"port\":\"" + server.getLocalPort() + "\"}")).getString("info");
			assertTrue(info, info.contains("Connected to 127.0.0.1"));
		}
	}
}

/*
 * Exercises the system information and network exploration endpoints against the local host as
 * admin. Ping and traceroute start a run that answers a uuid; waitFor then polls that run's output
 * and finish flag until both match. Ping is stopped with a DELETE on the same uuid. Telnet is
 * checked against a ServerSocket that the test opens on a free local port.
 */
package com.brabenor.csf.device;

import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.alibaba.fastjson.JSONObject;
import com.brabenor.csf.program.ProgramTestSupport;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/**
 * System information through Sigar, and ping, traceroute and telnet to 127.0.0.1.
 */
public class HostToolsTest extends ProgramTestSupport {

	@Test
	public void systemInfoAnswersCpuMemoryAndDisk() throws Exception {
		JSONObject data = json(page(admin(), "/bs/systemInfo/details")).getJSONObject("data");
		// One field per section is checked: a non-empty CPU model, a positive memory total and a
		// disk total that is present.
		assertTrue(data.toString(), !data.getJSONObject("cpu").getString("model").isEmpty()
				&& data.getJSONObject("mem").getLongValue("total") > 0 && data.getJSONObject("disk").containsKey("total"));
	}

	/** polls the progress of a run until its output matches or it finishes as wanted, for at most 30 s */
	private JSONObject waitFor(MockHttpSession session, String uuid, String text, boolean finished) throws Exception {
		JSONObject info = null;
		// 150 polls 200 ms apart make the 30 s limit.
		for (int i = 0; i < 150; i++) {
			info = json(page(session, "/bs/exploration/explorationInfo/" + uuid));
			// Text and finish flag must both match in the same poll; the last answer becomes the
			// failure message.
			if (info.getString("data").contains(text) && info.getBooleanValue("isFinish") == finished) {
				return info;
			}
			Thread.sleep(200);
		}
		throw new AssertionError(info);
	}

	@Test
	public void pingRunsUntilStopped() throws Exception {
		MockHttpSession session = admin();
		String uuid = json(postJson(session, "/bs/exploration/ping", "{\"ip\":\"127.0.0.1\"}")).getString("uuid");
		// Ping runs until it is stopped, so it must still be unfinished once a few replies are
		// out.
		waitFor(session, uuid, "icmp_seq=2", false);
		form(delete("/bs/exploration/explorationInfo/" + uuid), session)
				.andExpect(status().isOk());
		// After the DELETE the run reports finished and keeps the output it already had.
		waitFor(session, uuid, "icmp_seq", true);
	}

	@Test
	public void tracerouteRunsToItsEnd() throws Exception {
		MockHttpSession session = admin();
		String uuid = json(postJson(session, "/bs/exploration/traceroute", "{\"ip\":\"127.0.0.1\"}")).getString("uuid");
		// " 1  " is the first hop line of the traceroute output; the run must finish by itself.
		waitFor(session, uuid, " 1  ", true);
	}

	@Test
	public void telnetConnectsToAnOpenPort() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			String info = json(postJson(admin(), "/bs/exploration/telnet",
					"{\"ip\":\"127.0.0.1\",\"port\":\"" + server.getLocalPort() + "\"}")).getString("info");
			assertTrue(info, info.contains("Connected to 127.0.0.1"));
		}
	}
}

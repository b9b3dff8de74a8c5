/*
 * Drives the activation endpoints through MockMvc as admin. Online and offline activation with a
 * file that is no activation must both be refused: each progress poll from getActInfo must not
 * report success, the last line must be "end" and the line before it must hold the refusal
 * message. The status then still reads NOT_INIT. The test also starts a local HTTPS server with a
 * freshly made self-signed certificate and expects the activation HTTP client to get no answer
 * from it. Finally, XML whose maximum version lies below the running version must give the version
 * error.
 */
package com.brabenor.csf.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.alibaba.fastjson.JSONObject;
import com.brabenor.csf.activation.ActivationUtil;
import com.brabenor.csf.activation.support.ActivationEnum;
import com.brabenor.csf.activation.support.ActivationInfoBean;
import com.brabenor.csf.activation.support.HttpClientUtils;
import com.brabenor.csf.common.exception.CommonErrorCode;
import com.brabenor.csf.common.exception.SimpleExceptionMessageSupport;
import com.brabenor.csf.program.ProgramTestSupport;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;

/**
 * Activation runs to the refusal of the licence library (its stand-in refuses everything) and the program goes on.
 */
public class ActivationTest extends ProgramTestSupport {

	@Autowired
	private SimpleExceptionMessageSupport messages;

	/** the progress lines up to "end"; none of them may report success */
	private List<String> progress(MockHttpSession session) throws Exception {
		List<String> lines = new ArrayList<>();
		String line;
		// The do-while polls at least once; the cap of 20 polls stops the loop if "end" never
		// comes, and the check on the last line then fails instead of the test hanging.
		do {
			JSONObject res = json(page(session, "/activation/getActInfo"));
			// Any poll that answers success fails the test at once, so an activation that goes
			// through is caught.
			assertNotEquals("success", res.getString("code"));
			line = res.getString("info");
			lines.add(line);
		} while (!"end".equals(line) && lines.size() < 20);
		return lines;
	}

	private void activateIsRefused(MockHttpSession session, String way) throws Exception {
		// The upload itself answers success even though the file is no activation; the refusal
		// only appears later in the progress lines.
		mvc.perform(fileUpload("/activation/activate").file(new MockMultipartFile("fileToUpload", "act.bin", null,
				"not an activation".getBytes())).param("sn", "SN-0001").param("activateWay", way).session(session)
				.with(csrf())).andExpect(jsonPath("$.code").value("success"));
		List<String> lines = progress(session);
		assertEquals("end", lines.get(lines.size() - 1));
		// The refusal sits just before "end"; its text is looked up by error code through the
		// message support, not written out, so it follows the configured messages.
		String refusal = lines.get(lines.size() - 2);
		assertTrue(refusal, refusal.contains(messages.getMessage(CommonErrorCode.CSF_AUTH_MSG_ACTIVE_ERROR.code())));
	}

	@Test
	public void onlineAndOfflineActivationAreRefused() throws Exception {
		MockHttpSession session = admin();
		page(session, "/activation/authorize").andExpect(view().name("core/authorize"));
		activateIsRefused(session, "onLine");
		activateIsRefused(session, "offLine");
		// no product information loads, so the offline URL cannot be built: the error page
		page(session, "/activation/getOfflineActivation/SN-0001")
				.andExpect(view().name("core/error")).andExpect(model().attribute("code", "S00002"));
		// The QR code endpoint answers 200 even without an activation.
		page(session, "/activation/getQrCode").andExpect(status().isOk());
		// After both refusals the activation status still reports NOT_INIT.
		page(session, "/activation/activateSys")
				.andExpect(jsonPath("$.authCode").value(ActivationInfoBean.NOT_INIT));
	}

	@Test
	public void activationServerWithAnUntrustedCertificateIsRefused() throws Exception {
		// nanoTime in the file name keeps repeated runs apart; the file is deleted in the finally
		// block.
		File store = new File(System.getProperty("java.io.tmpdir"), "untrusted-" + System.nanoTime() + ".p12");
		new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA", "-dname",
				"CN=127.0.0.1", "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "secret").start()
				.waitFor();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(store)) {
			keyStore.load(in, "secret".toCharArray());
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, "secret".toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		// The server needs only key managers to present its certificate.
		context.init(keys.getKeyManagers(), null, null);
		// Port 0 lets the system pick a free port, which is read back from getAddress to build the
		// URL.
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(context));
		server.createContext("/", exchange -> {
			// Content length 2 matches the two bytes of "ok".
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("ok".getBytes());
			exchange.close();
		});
		server.start();
		try {
			// Null rather than the handler's "ok" shows the client did not accept the self-signed
			// certificate.
			assertNull(HttpClientUtils.getUtils().sendPost("https://127.0.0.1:" + server.getAddress().getPort() + "/"));
		} finally {
			server.stop(0);
			store.delete();
		}
	}

	@Test
	public void versionAboveTheMaximumIsRefused() {
		// max_active_version 1.0 is below the version 1.0.1 passed in, so the version check
		// refuses; the date attributes are all zero.
		String xml = "<ActivationInfo><ProductInfo/><RegisterInfo/><Expired start_date=\"0\" current_date=\"0\""
				+ " maintenance_expire_date=\"0\" max_active_version=\"1.0\"/></ActivationInfo>";
		assertEquals(ActivationEnum.AUTHORITY_CHECK_VERSION_ERROR, ActivationUtil.getActInfoBean(xml, "1.0.1").getResult());
	}
}

/*
 * Starts an in-memory LDAP directory and a RADIUS server on the loopback address once for the
 * whole class. Each test then points the application's config at one of them with setConfig. It
 * adds a local user with PASSWORD and switches that user's auth mode. A wrong password counts one
 * failure, the local password is refused, and only the server's password logs in.
 */
package com.brabenor.csf.verification;

import static org.junit.Assert.assertEquals;

import com.brabenor.csf.data.entity.BsCommonUser;
import com.brabenor.csf.program.ProgramTestSupport;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.tinyradius.util.RadiusServer;

/**
 * The LDAP / RADIUS providers against real servers on 127.0.0.1: a user whose auth mode is ldap or radius logs in
 * with the server's password only.
 */
public class LoginProviderTest extends ProgramTestSupport {

	/**
	 * The system picks the listen port, and ldapUser reads it back.
	 */
	private static InMemoryDirectoryServer ldapServer;

	private static RadiusServer radiusServer;

	/**
	 * Found once in startServers and used both to bind the RADIUS server and for the
	 * radius_auth_port config.
	 */
	private static int radiusPort;

	@BeforeClass
	public static void startServers() throws Exception {
		InetAddress localhost = InetAddress.getByName("127.0.0.1");
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=csf,dc=test");
		// Port 0 lets the system choose a free port.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", localhost, 0, null));
		ldapServer = new InMemoryDirectoryServer(config);
		// The base entry and the people unit must exist before the user entry under them can be
		// added.
		ldapServer.add("dn: dc=csf,dc=test", "objectClass: top", "objectClass: domain", "dc: csf");
		ldapServer.add("dn: ou=people,dc=csf,dc=test", "objectClass: top", "objectClass: organizationalUnit", "ou: people");
		// Its uid matches the dn pattern uid={0},ou=people that ldapUser sets.
		ldapServer.add("dn: uid=h5ldap,ou=people,dc=csf,dc=test", "objectClass: top", "objectClass: person",
				"objectClass: organizationalPerson", "objectClass: inetOrgPerson", "uid: h5ldap", "cn: h5ldap", "sn: h5ldap",
				"userPassword: ldap@123");
		ldapServer.startListening();

		// A short-lived UDP socket on port 0 finds a free port number; the socket is closed before
		// the RADIUS server binds that port.
		try (DatagramSocket socket = new DatagramSocket(0, localhost)) {
			radiusPort = socket.getLocalPort();
		}
		// Every client gets the same shared secret, and only h5radius has a password; any other
		// name gets null.
		radiusServer = new RadiusServer() {
			@Override
			public String getSharedSecret(InetSocketAddress client) {
				return "h5secret";
			}

			@Override
			public String getUserPassword(String userName) {
				return "h5radius".equals(userName) ? "radius@123" : null;
			}
		};
		radiusServer.setListenAddress(localhost);
		radiusServer.setAuthPort(radiusPort);
		// Listens for authentication only, not for accounting.
		radiusServer.start(true, false);
	}

	@AfterClass
	public static void stopServers() {
		// true also closes the connections that are still open.
		ldapServer.shutDown(true);
		radiusServer.stop();
	}

	/** Adds a user through the user page (local password PASSWORD) and sets its auth mode. */
	private void addUser(String userName, String authMode) throws Exception {
		// The user is added locally first so the login finds its row. The auth mode is then saved
		// directly, because the add form is not given one.
		addUser(admin(), userName);
		BsCommonUser user = userRepository.findByUserName(userName);
		user.setAuthMode(authMode);
		userRepository.save(user);
	}

	@Test
	public void ldapUser() throws Exception {
		// The URL holds the base DN, and the user DN pattern is resolved relative to it.
		setConfig("ldap_url", "ldap://127.0.0.1:" + ldapServer.getListenPort() + "/dc=csf,dc=test");
		setConfig("ldap_user_dn_pattern", "uid={0},ou=people");
		addUser("h5ldap", "ldap");

		assertEquals("/login?error", loginRedirect("h5ldap", "wrong@123"));
		// A failed LDAP login still raises the local failure counter.
		assertEquals(1, userRepository.findByUserName("h5ldap").getLoginFaliureTimes().intValue());
		// the local password is not asked for an LDAP user
		assertEquals("/login?error", loginRedirect("h5ldap", PASSWORD));
		assertEquals("/", loginRedirect("h5ldap", "ldap@123"));
	}

	@Test
	public void radiusUser() throws Exception {
		setConfig("radius_host", "127.0.0.1");
		setConfig("radius_auth_port", String.valueOf(radiusPort));
		setConfig("radius_shared_secret", "h5secret");
		addUser("h5radius", "radius");

		assertEquals("/login?error", loginRedirect("h5radius", "wrong@123"));
		// A failed RADIUS login raises the same counter.
		assertEquals(1, userRepository.findByUserName("h5radius").getLoginFaliureTimes().intValue());
		assertEquals("/login?error", loginRedirect("h5radius", PASSWORD));
		assertEquals("/", loginRedirect("h5radius", "radius@123"));
	}
}

package com.elravia.battery.pro;

import com.elravia.stubserver.StubServer;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;

/**
 * Starts the stand-in server (stubs/com/elravia/stubserver) on a free port of this machine and points
 * the app's HTTP calls at it by the JVM's http.proxyHost/http.proxyPort; it keeps what it receives in
 * the build folder's server/received.log. Stopping the server leaves the calls pointed at the closed port.
 */
public class StubServerRule extends ExternalResource {

	public static final File DATA = new File("stubs/com/elravia/stubserver");

	public StubServer server;

	@Override
	protected void before() throws IOException {
		start(DATA);
	}

	/** (Re)starts the server on the data of this folder. */
	public void start(File data) throws IOException {
		if (server != null) {
			server.stop();
		}
		server = new StubServer(0, data, new File(System.getProperty("buildDir", "target"), "server"));
		System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	@Override
	protected void after() {
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}
}

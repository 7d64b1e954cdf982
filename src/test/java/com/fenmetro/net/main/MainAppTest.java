/*
 * Checks the application's lifecycle. initServer downloads resources from the HTTP server named by
 * ResReadUtil's URL setting and opens the Netty port, and the console command close frees that
 * port again. A second test checks that ScanRunner idles rather than loops hot once standard input
 * is exhausted.
 */
package com.fenmetro.net.main;

import static org.junit.jupiter.api.Assertions.*;

import com.fenmetro.net.config.ApplicationConfiguration;
import com.fenmetro.net.json.NettyComm;
import com.fenmetro.net.rereader.ResReadUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class MainAppTest {

	@Test
	void startsThenCloseFreesTheTcpPort() throws Exception {
		// The resource server of the settings, serving the stand-in's folder.
		URL url = new URL(ApplicationConfiguration.Properties().GetString(ResReadUtil.class, "URL"));
		HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", url.getPort()), 0);
		web.createContext("/", exchange -> {
			// Maps each request path onto a file under stubs/resources; a missing file makes
			// readAllBytes throw inside the handler.
			byte[] body = Files.readAllBytes(Path.of("stubs/resources", exchange.getRequestURI().getPath()));
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		web.start();
		Path downloaded = Path.of("config/Bytes/properties.bytes");
		// Deleted first, so that the existence check proves initServer downloaded the file in this
		// run.
		Files.deleteIfExists(downloaded);
		try {
			new MainApp().initServer();
			assertTrue(Files.exists(downloaded));
			new Socket("127.0.0.1", NettyComm.PORT).close();

			ScanRunner.dealMessage("close");
			// After close, a connection attempt must be refused, which Socket reports as an
			// IOException.
			assertThrows(IOException.class, () -> new Socket("127.0.0.1", NettyComm.PORT));
		} finally {
			web.stop(0);
		}
	}

	@Test
	void consoleAtTheEndOfInputDoesNotSpin() throws Exception {
		// Empty input makes every console read reach end of stream at once.
		System.setIn(new ByteArrayInputStream(new byte[0]));
		Thread console = new Thread(new ScanRunner(new AbstractMainApp() {
			public void initServer() {
			}

			public void closeServer() {
			}
		}));
		console.setDaemon(true);
		console.start();
		Thread.sleep(2000);
		assertTrue(console.isAlive(), "the server runs on");
		long cpuNanos = ManagementFactory.getThreadMXBean().getThreadCpuTime(console.getId());
		// Under 0.5 s of CPU in 2 s of wall time shows that the thread waits instead of polling
		// the ended stream in a loop.
		assertTrue(cpuNanos < 500_000_000L, cpuNanos + " ns of CPU in 2 s");
	}
}

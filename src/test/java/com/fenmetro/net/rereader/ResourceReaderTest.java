/*
 * Tests the resource pipeline. ResourceReader fetches a version list from a local HTTP server and
 * downloads each listed file under config/, PropertiesReader parses the downloaded table, and
 * ResContent and ReaderContent walk the binary table that table() builds. The version list starts
 * with a byte-order mark and names one good file, one path that climbs out of config/ with .., and
 * one that the server answers with a 404 page.
 */
package com.fenmetro.net.rereader;

import static org.junit.jupiter.api.Assertions.*;

import com.fenmetro.net.main.PackageUtil;
import com.fenmetro.net.rereader.realreader.PropertiesReader;
import com.fenmetro.net.utils.BitConverter;
import com.fenmetro.net.utils.ZLibUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.jboss.netty.handler.codec.frame.FrameDecoder;
import org.junit.jupiter.api.Test;

class ResourceReaderTest {

	private static final Path PROPERTIES = Path.of("config/Bytes/properties.bytes");
	private static final Path MISSING = Path.of("config/Bytes/missing.bytes");

	@Test
	void downloadsAndLoadsTheProperties() throws Exception {
		// The server holds the table zlib-compressed, and the file on disk must equal these exact
		// bytes, so the reader stores it as fetched.
		byte[] properties = ZLibUtils.compress(table());
		Map<String, byte[]> files = Map.of(
				"/version.txt", "\uFEFFBytes/properties.bytes 3\n../escaped.txt 1\nBytes/missing.bytes 2\n".getBytes(StandardCharsets.UTF_8),
				"/Bytes/properties.bytes", properties,
				"/escaped.txt", "x".getBytes(StandardCharsets.UTF_8));
		HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		web.createContext("/", exchange -> {
			// Unknown paths get an HTML body with status 404, so the reader has to look at the
			// status rather than take any body.
			byte[] body = files.getOrDefault(exchange.getRequestURI().getPath(), "<html>404</html>".getBytes());
			exchange.sendResponseHeaders(files.containsKey(exchange.getRequestURI().getPath()) ? 200 : 404, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		web.start();
		Files.deleteIfExists(PROPERTIES);
		Files.createDirectories(MISSING.getParent());
		// An earlier local copy lets the test show that a 404 leaves the file untouched.
		Files.writeString(MISSING, "local");
		try {
			// Port 0 made the server take a free port, and the static URL field is pointed at that
			// port before reading.
			ResReadUtil.URL = "http://127.0.0.1:" + web.getAddress().getPort() + "/";
			ResourceReader.getInstance().readeAllResource();
		} finally {
			web.stop(0);
		}
		assertArrayEquals(properties, Files.readAllBytes(PROPERTIES));
		assertFalse(Files.exists(Path.of("escaped.txt")), "a name with .. writes nothing outside config/");
		assertEquals("local", Files.readString(MISSING), "a 404 page does not overwrite the file");
		// The two data rows become name-to-value pairs taken from the propname and propvalue
		// columns.
		assertEquals(Map.of("hp", "100", "name", "fen"), PropertiesReader.getInstance().readResource());

		Files.delete(PROPERTIES);
		assertFalse(PropertiesReader.getInstance().chkRes());
	}

	@Test
	void scanFindsTheReaderInClassFoldersAndClassesInJars() throws Exception {
		// allReader is private, so reflection reads it; the scan must find exactly one reader.
		Field readers = ResourceReader.class.getDeclaredField("allReader");
		readers.setAccessible(true);
		assertEquals(List.of(PropertiesReader.getInstance()), readers.get(ResourceReader.getInstance()));
		// getClassName must also list classes packed inside jars, here Netty's codec package.
		assertTrue(PackageUtil.getClassName("org.jboss.netty.handler.codec").contains(FrameDecoder.class.getName()));
	}

	@Test
	void contentCursorAndReadsPastTheEnd() {
		ResContent res = new ResContent();
		res.init(new ReaderContent(table()));
		assertEquals(2, res.getRecordCount());
		// Before the first next() the cursor is on no row, and field reads give the empty string.
		assertEquals("", res.getFieldStrValue("propname"), "before the first row");
		assertTrue(res.hasNext());
		res.next();
		assertEquals("hp", res.getFieldStrValue("PROPNAME"));
		assertEquals(100, res.getFieldIntValue("propvalue"));
		assertEquals("", res.getFieldStrValue("missing"));
		res.next();
		assertFalse(res.hasNext());
		// A next() past the last row sets eof, and field reads return empty again.
		res.next();
		assertTrue(res.eof());
		assertEquals("", res.getFieldStrValue("propname"));

		// Bytes 5, 0 read as a length of 5 with the low byte first, but only one byte follows, so
		// readString gives "" without advancing. readInt lacks 4 bytes and gives -999, readShort
		// reads 5, readByte reads 'a' and then 0 past the end, and readDouble gives -999.
		ReaderContent content = new ReaderContent(new byte[] { 5, 0, 'a' });
		assertEquals("", content.readString(), "the length runs past the end");
		assertEquals(-999, content.readInt());
		assertEquals(5, content.readShort());
		assertEquals('a', content.readByte());
		assertEquals(0, content.readByte());
		assertFalse(content.readBoolean());
		assertEquals(-999, content.readDouble());
	}

	/** The properties table in ResContent's layout. */
	private static byte[] table() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The leading int is copied as is, and the two ints of 2 match the table's two rows and
		// two columns.
		out.writeBytes(BitConverter.getBytes(553678659));
		out.writeBytes(BitConverter.getBytes(2));
		out.writeBytes(BitConverter.getBytes(2));
		for (String column : new String[] { "propname", "propvalue" }) {
			writeString(out, column);
			// Each column header is its name, a 0 byte, then the field type id, which is string
			// for both columns.
			out.write(0);
			out.write(FiledTypeID.XLSFIELDTYPEID_STRING);
		}
		// Cells follow row by row: hp and 100, then name and fen.
		for (String cell : new String[] { "hp", "100", "name", "fen" }) {
			writeString(out, cell);
		}
		return out.toByteArray();
	}

	private static void writeString(ByteArrayOutputStream out, String text) {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		// The length goes in two bytes, low byte first; ByteArrayOutputStream.write keeps only the
		// low 8 bits of each int.
		out.write(bytes.length);
		out.write(bytes.length >> 8);
		out.writeBytes(bytes);
	}
}

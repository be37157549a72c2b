/*
 * Robolectric tests of HttpUtils: GET requests against a local echo server, URL encoding in both
 * directions, and MD5 of text and of a file.
 */
package com.valnemex.uaa.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.HttpStandin;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

	@Test
	public void sendGetAddsTheArgumentsToTheQuery() throws Exception {
		HttpStandin echo = new HttpStandin() {
			@Override
			protected byte[] answer(String path, Map<String, String> query) {
				// Echoes the path and the query sorted by TreeMap, so the expected string does not
				// depend on map order.
				return (path + " " + new TreeMap<String, String>(query)).getBytes();
			}
		};
		int port = echo.start();
		try {
			HashMap<String, Object> args = new HashMap<String, Object>();
			args.put("a", 1);
			args.put("b", "x");
			assertEquals("/echo {a=1, b=x}", HttpUtils.SendGet("http://127.0.0.1:" + port + "/echo", args));
			// Arguments are added after a query already in the URL, and that query is kept.
			assertEquals("/echo {a=1, b=x, z=0}", HttpUtils.SendGet("http://127.0.0.1:" + port + "/echo?z=0", args));
		} finally {
			echo.stop();
		}
		// After stop, nothing listens on the port, and SendGet answers null rather than throwing.
		assertNull("no server", HttpUtils.SendGet("http://127.0.0.1:" + port + "/echo", new HashMap<String, Object>()));
	}

	@Test
	public void urlEncodingRoundTrip() {
		assertEquals("a+b%26c%3D%E4%B8%AD", HttpUtils.UrlEncode("a b&c=中"));
		assertEquals("a b&c=中", HttpUtils.UrlDecoder("a+b%26c%3D%E4%B8%AD"));
	}

	@Test
	public void md5OfTextAndFile() throws Exception {
		assertEquals("0cc175b9c0f1b6a831c399e269772661", HttpUtils.MD5("a"));
		File file = File.createTempFile("md5", ".txt");
		Files.write(file.toPath(), "a".getBytes());
		// The file digest is expected as the text's digest without its leading zero, and a missing
		// file gives an empty string.
		assertEquals("cc175b9c0f1b6a831c399e269772661", HttpUtils.MD5(file));
		assertEquals("", HttpUtils.MD5(new File(file.getPath() + ".missing")));
	}
}

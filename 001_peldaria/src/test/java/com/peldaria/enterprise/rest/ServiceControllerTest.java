/*
 * Hosts a ServiceController subclass in embedded Jetty on a free port and calls it over HTTP. The
 * tests check how the last path segment selects a @RestMethod and how @Params names bind request
 * parameters by position. They also check how String, JSONObject, boolean and DynamicData results
 * are written, and how exceptions and unknown or unannotated methods become status codes. Each
 * Sample method exists to cover one of these cases.
 */
package com.peldaria.enterprise.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.peldaria.enterprise.model.Params;
import com.peldaria.enterprise.model.RestMethod;
import com.peldaria.enterprise.util.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import javax.servlet.MultipartConfigElement;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ServiceControllerTest {

	public static class Sample extends ServiceController {
		private static final long serialVersionUID = 1L;

		@RestMethod(description = "joins")
		@Params(params = { "second", "first" })
		public String join(String a, String b) {
			return a + "/" + b;
		}

		@RestMethod(description = "json")
		@Params(params = { "name" })
		public JSONObject json(String name) {
			return new JSONObject().put("name", name);
		}

		@RestMethod(description = "boolean")
		@Params(params = { "name" })
		public boolean empty(String name) {
			return name.isEmpty();
		}

		/**
		 * The parameter named file is bound to an InputStream, taken from a multipart part or from
		 * the raw request body.
		 */
		@RestMethod(description = "upload")
		@Params(params = { "name", "file" })
		public String upload(String name, InputStream is) throws IOException {
			return name + ":" + FileUtils.readStream(is);
		}

		@RestMethod(description = "download")
		@Params(params = { "name" })
		public DynamicData download(String name) {
			DynamicData data = new DynamicData();
			// With no name the result is marked missing, which the servlet answers with 404.
			data.missingFile = name == null;
			if (name != null) {
				data.is = new ByteArrayInputStream(("content of " + name).getBytes(StandardCharsets.UTF_8));
				data.name = name + ".txt";
			}
			return data;
		}

		@RestMethod(description = "fails")
		@Params(params = { "name" })
		public void fail(String name) throws IOException {
			throw new IOException("cannot " + name);
		}

		public String plain() {
			return "not a rest method";
		}
	}

	private static Server server;
	private static String base;
	private static final HttpClient http = HttpClient.newHttpClient();

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets Jetty pick a free port, read back from the connector once started.
		server = new Server(0);
		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/PeldariaServer");
		ServletHolder holder = new ServletHolder(new Sample());
		// Without a multipart configuration the servlet container would not parse multipart
		// bodies; parts are buffered in java.io.tmpdir.
		holder.getRegistration().setMultipartConfig(new MultipartConfigElement(System.getProperty("java.io.tmpdir")));
		// The method name is the path segment after /rest/sample/.
		context.addServlet(holder, "/rest/sample/*");
		server.setHandler(context);
		server.start();
		base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/PeldariaServer/rest/sample/";
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	private static HttpResponse<String> send(HttpRequest.Builder request) throws Exception {
		return http.send(request.build(), HttpResponse.BodyHandlers.ofString());
	}

	private static HttpResponse<String> get(String call) throws Exception {
		return send(HttpRequest.newBuilder(URI.create(base + call)));
	}

	@Test
	public void bindsParametersInParamsOrderAndWritesEachResultType() throws Exception {
		HttpResponse<String> joined = get("join?first=1&second=2");
		assertEquals("2/1", joined.body());
		assertTrue(joined.headers().firstValue("Content-Type").get().startsWith("text/html"));

		HttpResponse<String> json = send(HttpRequest.newBuilder(URI.create(base + "json")).header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString("name=a%26b")));
		assertTrue(json.headers().firstValue("Content-Type").get().startsWith("application/json"));
		assertEquals("a&b", new JSONObject(json.body()).getString("name"));

		assertEquals("false", get("empty?name=x").body());
		// An empty value binds as "" rather than null, so isEmpty() answers true.
		assertEquals("true", get("empty?name=").body());
	}

	@Test
	public void takesStreamsFromPartOrBodyAndStreamsDynamicData() throws Exception {
		String multipart = "--XYZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"f\"\r\n\r\npart text\r\n--XYZ--\r\n";
		assertEquals("n:part text", send(HttpRequest.newBuilder(URI.create(base + "upload?name=n"))
				.header("Content-Type", "multipart/form-data; boundary=XYZ").POST(HttpRequest.BodyPublishers.ofString(multipart))).body());
		assertEquals("n:raw body", send(HttpRequest.newBuilder(URI.create(base + "upload?name=n"))
				.header("Content-Type", "application/octet-stream").POST(HttpRequest.BodyPublishers.ofString("raw body"))).body());

		HttpResponse<String> download = get("download?name=notes");
		assertEquals(200, download.statusCode());
		assertEquals("content of notes", download.body());
		// The attachment name comes from the DynamicData name, "notes.txt".
		assertTrue(download.headers().firstValue("Content-Disposition").get().contains("notes.txt"));
		assertEquals(404, get("download").statusCode());
	}

	@Test
	public void answersErrorsAndUnknownMethods() throws Exception {
		HttpResponse<String> failed = get("fail?name=x");
		// A thrown IOException becomes a 500 whose body carries the exception message.
		assertEquals(500, failed.statusCode());
		assertTrue(failed.body(), failed.body().contains("cannot x"));
		assertEquals(404, get("plain").statusCode());
		assertEquals(404, get("nothing").statusCode());
	}
}

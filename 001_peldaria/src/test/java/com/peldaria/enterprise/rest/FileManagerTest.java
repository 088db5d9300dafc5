/*
 * Exercises the file explorer service over HTTP against a server already running at the URL given
 * by peldaria.controller.url. Every test first logs in, and the client's cookie manager carries
 * the session to later calls. Requests go to file/<method> with the username and URL-encoded
 * name=value pairs, plus an optional multipart upload. Tests work in folders under REPOSITORY/HOME
 * named with System.nanoTime, so repeated runs against the same server do not collide.
 */
package com.peldaria.enterprise.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The file explorer service (FileManager through ServiceController) over HTTP, as the controller
 * stand-in that .ci/run starts serves it (stubs/controller, user tester).
 */
public class FileManagerTest {

	static final String URL = System.getProperty("peldaria.controller.url", "http://127.0.0.1:18082") + "/PeldariaServer/rest/";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * The cookie manager keeps the login session cookie for every later request from this client.
	 */
	private final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

	@Before
	public void logIn() throws Exception {
		// Login answers with the body "true"; each test depends on this session.
		assertEquals("true", http.send(HttpRequest.newBuilder(URI.create(URL + "user/logIn")).header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString("username=tester&password=tester-pw")).build(), HttpResponse.BodyHandlers.ofString()).body());
	}

	private HttpResponse<String> send(String call, String upload) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(URL + call));
		// With an upload the call becomes a POST whose one multipart part is named file, with
		// boundary B; otherwise it is a GET.
		if (upload != null) {
			request.header("Content-Type", "multipart/form-data; boundary=B").POST(HttpRequest.BodyPublishers.ofString(
					"--B\r\nContent-Disposition: form-data; name=\"file\"; filename=\"f\"\r\n\r\n" + upload + "\r\n--B--\r\n"));
		}
		return http.send(request.build(), HttpResponse.BodyHandlers.ofString());
	}

	/** Calls a FileManager method as user tester with the given name=value pairs. */
	private HttpResponse<String> file(String method, String... params) throws Exception {
		return fileUpload(method, null, params);
	}

	private HttpResponse<String> fileUpload(String method, String upload, String... params) throws Exception {
		StringBuilder call = new StringBuilder("file/").append(method).append("?username=tester");
		// Arguments come as name, value pairs; only values are encoded, so names must already be
		// URL-safe.
		for (int i = 0; i < params.length; i += 2) {
			call.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
		}
		return send(call.toString(), upload);
	}

	private String body(String method, String... params) throws Exception {
		HttpResponse<String> response = file(method, params);
		// The body doubles as the failure message, so server errors show their text.
		assertEquals(response.body(), 200, response.statusCode());
		return response.body();
	}

	@Test
	public void createsWritesReadsBrowsesRenamesAndDeletesInHome() throws Exception {
		String dir = "REPOSITORY/HOME/t" + System.nanoTime();
		assertEquals("true", body("createDir", "dir", dir));
		// A second createDir on an existing folder answers false.
		assertEquals("false", body("createDir", "dir", dir));
		assertEquals("NewFile", new JSONObject(body("getFileStatus", "dir", dir + "/a.txt")).getString("status"));
		assertEquals(200, fileUpload("updateFile", "hello", "path", dir + "/a.txt").statusCode());
		assertEquals("FileExists", new JSONObject(body("getFileStatus", "dir", dir + "/a.txt")).getString("status"));
		assertEquals("hello", body("getFile", "dir", dir + "/a.txt"));
		// Content comes back as upper-case hex: "hello" gives 68656C6C6F.
		assertEquals("68656C6C6F", body("getHexFile", "dir", dir + "/a.txt"));
		// updateHexFile decodes the uploaded hex text, so 414243 is stored as ABC.
		assertEquals(200, fileUpload("updateHexFile", "414243", "path", dir + "/b.bin").statusCode());
		assertEquals("ABC", body("getFile", "dir", dir + "/b.bin"));
		assertEquals("true", body("createFile", "dir", dir + "/empty.txt"));

		assertTrue(body("getFolder", "dir", dir).contains("<a href='#' rel='" + dir + "/a.txt'>a.txt</a>"));
		JSONObject details = new JSONObject(body("getFolderWithDetails", "dir", dir));
		// Sizes are formatted with one decimal and a unit; the five bytes of "hello" give "5.0 B".
		assertEquals("5.0 B", details.getJSONObject("a.txt").getString("size"));
		// The details hold one entry per file: a.txt, b.bin and empty.txt.
		assertEquals(3, details.length());
		// getLast answers the folder listed most recently, here the one passed to
		// getFolderWithDetails.
		assertEquals(dir, body("getLast"));

		assertEquals("true", body("renameFile", "dir", dir + "/a.txt", "newname", "c.txt"));
		assertEquals("false", body("fileExists", "dir", dir + "/a.txt"));
		assertEquals("hello", body("getFile", "dir", dir + "/c.txt"));
		assertEquals("true", body("deleteFile", "dir", dir + "/b.bin"));
		assertEquals(404, file("getFile", "dir", dir + "/b.bin").statusCode());
		// A missing file gives 404 from getFile but an issue field from getFilePath.
		assertEquals("File not found", new JSONObject(body("getFilePath", "dir", dir + "/b.bin")).getString("issue"));
		JSONObject last = null;
		// Polls up to 50 times, 100 ms apart, because the removal's last action is recorded after
		// deleteFile returns.
		for (int i = 0; i < 50 && (last == null || !last.getString("message").endsWith("b.bin")); i++, Thread.sleep(100)) {
			last = new JSONObject(body("getLastActionStatus", "path", dir + "/b.bin"));
		}
		// substring(16) drops "REPOSITORY/HOME/" (11 plus 5 characters), so the message must end
		// with t<nanos>/b.bin.
		assertTrue(last.toString(), last.getBoolean("status") && last.getString("message").endsWith(dir.substring(16) + "/b.bin"));
	}

	/** Paths sent URL-encoded, as the status check (getFileStatus) decodes them. */
	@Test
	public void takesPathsEncodedAsTheStatusCheckDoes() throws Exception {
		String dir = "REPOSITORY/HOME/e" + System.nanoTime();
		assertEquals("true", body("createDir", "dir", dir));
		// The path is encoded here and again by fileUpload, so the server receives it still
		// encoded once and must decode it.
		assertEquals("true", body("createFile", "dir", URLEncoder.encode(dir + "/a.txt", StandardCharsets.UTF_8)));
		assertEquals("true", body("fileExists", "dir", dir + "/a.txt"));
		assertEquals("true", body("renameFile", "dir", URLEncoder.encode(dir + "/a.txt", StandardCharsets.UTF_8), "newname", "b.txt"));
		assertEquals("true", body("deleteFile", "dir", URLEncoder.encode(dir + "/b.txt", StandardCharsets.UTF_8)));
		assertEquals("false", body("fileExists", "dir", dir + "/b.txt"));
	}

	/** The entry "last" lists the folder listed before it. */
	@Test
	public void lastListsTheFolderListedBefore() throws Exception {
		String dir = "REPOSITORY/HOME/l" + System.nanoTime();
		assertEquals("true", body("createDir", "dir", dir));
		assertEquals("true", body("createFile", "dir", dir + "/a.txt"));
		// "SERVERlast" resolves to the folder listed just before.
		assertEquals(body("getFolder", "dir", dir), body("getFolder", "dir", "SERVERlast"));
		tmp.newFile("b.txt");
		String server = "SERVER" + tmp.getRoot().getAbsolutePath();
		// The upload browser keeps "last" working the same way for server folders.
		assertEquals(body("getFolderToUpload", "dir", server), body("getFolderToUpload", "dir", "SERVERlast"));
	}

	@Test
	public void rootOffersOnlyTheRepositoriesAndServerFilesUploadToHome() throws Exception {
		String root = body("getFolder");
		assertTrue(root, root.contains("rel='REPOSITORY'") && !root.contains("SERVER"));
		assertFalse(body("getServerDir").isEmpty());
		// a user who has written nothing yet
		String repositories = send("file/getFolder?username=new" + System.nanoTime() + "&dir=REPOSITORY", null).body();
		assertTrue(repositories, repositories.contains("rel='REPOSITORY/HOME'"));

		File server = tmp.newFile("report.txt");
		Files.write(server.toPath(), "on the server".getBytes(StandardCharsets.UTF_8));
		String path = "SERVER" + server.getAbsolutePath();
		assertTrue(body("getFolderToUpload", "dir", "SERVER" + tmp.getRoot().getAbsolutePath()).contains("rel='" + path + "'"));
		// The server file is copied into HOME under its full SERVER-prefixed path, which is where
		// it is read back.
		assertEquals("Uploaded Successfully", new JSONObject(body("uploadFiletoLocalRepository", "dir", path)).getString("status"));
		assertEquals("on the server", body("getFile", "dir", "REPOSITORY/HOME/" + path));
	}
}

package com.peldaria.enterprise.rest.client;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Client of the controller's REST services, at {url}/PeldariaServer/rest/{service}/{method}. The
 * session cookie the controller sets at logIn is sent with every later call. File calls go to the
 * file explorer service (FileManager) with the user that logged in. Paths the callers pass
 * URL-encoded (updateFile with content, createDirectory, deleteOutputFolder) are sent as given;
 * the others are encoded here. A reply with an error status throws an IOException.
 */
public class PeldariaRestClient {

	private static final String REST = "/PeldariaServer/rest/";

	private final String url;
	private final HttpClient http;
	private String username = "";

	public PeldariaRestClient(String url) {
		// The trailing slash is removed so the URLs below never get "//".
		this.url = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
		// Each client has its own CookieManager, so the session from logIn belongs to this
		// instance only.
		this.http = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).cookieHandler(new CookieManager()).build();
	}

	private static String enc(String value) {
		// Form encoding: a space becomes "+" and "/" becomes "%2F". For example, "a b/c" gives
		// "a+b%2Fc".
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}

	private HttpResponse<byte[]> send(HttpRequest.Builder request) throws IOException {
		HttpResponse<byte[]> response;
		try {
			response = http.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
		} catch (InterruptedException e) {
			// Sets the interrupt flag again and reports the interruption as an IOException, so
			// callers see a single exception type.
			Thread.currentThread().interrupt();
			throw new InterruptedIOException(e.getMessage());
		}
		// Only 200 counts; any other status, 2xx included, throws with the reply's text.
		if (response.statusCode() != 200) {
			throw new IOException("HTTP " + response.statusCode() + " from " + response.uri() + ": "
					+ new String(response.body(), StandardCharsets.UTF_8).trim());
		}
		return response;
	}

	private HttpRequest.Builder request(String call, String query) {
		// The query is appended as given, so every value in it must already be encoded.
		return HttpRequest.newBuilder(URI.create(url + REST + call + (query.isEmpty() ? "" : "?" + query)));
	}

	private String get(String call, String query) throws IOException {
		return new String(send(request(call, query).GET()).body(), StandardCharsets.UTF_8);
	}

	private String post(String call, String form) throws IOException {
		return new String(send(request(call, "").header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(form))).body(), StandardCharsets.UTF_8);
	}

	/**
	 * Sends the content as the multipart part "file", the other values in the query.
	 */
	private String upload(String call, String query, byte[] content) throws IOException {
		// A random UUID is used as the boundary; the content must not contain it.
		String boundary = UUID.randomUUID().toString();
		byte[] head = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"file\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8);
		byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
		// Built as bytes, so binary content goes out unchanged between head and tail.
		byte[] body = new byte[head.length + content.length + tail.length];
		System.arraycopy(head, 0, body, 0, head.length);
		System.arraycopy(content, 0, body, head.length, content.length);
		System.arraycopy(tail, 0, body, head.length + content.length, tail.length);
		return new String(send(request(call, query).header("Content-Type", "multipart/form-data; boundary=" + boundary)
				.POST(HttpRequest.BodyPublishers.ofByteArray(body))).body(), StandardCharsets.UTF_8);
	}

	/**
	 * Returns whether the controller accepted the user; the session it opens is kept.
	 */
	public boolean logIn(String username, String password) throws IOException {
		// Only a reply of "true" (any case, spaces trimmed) logs in. Anything else is false.
		boolean logged = Boolean.parseBoolean(post("user/logIn", "username=" + enc(username) + "&password=" + enc(password)).trim());
		if (logged) {
			// Kept only on success. Before a successful logIn, file calls send an empty user name.
			this.username = username;
		}
		return logged;
	}

	/**
	 * Uploads a file, or a folder with everything in it, to the remote path (not encoded).
	 */
	public void updateFile(String remotePath, File local) throws IOException {
		if (local.isDirectory()) {
			get("file/createDir", "username=" + enc(username) + "&dir=" + enc(remotePath));
			File[] children = local.listFiles();
			for (File child : children) {
				// Remote child paths are joined with "/" and stay unencoded until the file case.
				updateFile(remotePath + "/" + child.getName(), child);
			}
		} else {
			// Encoded here and again in the next method. For example, "a b" becomes "a+b" and then
			// "a%2Bb": the servlet decodes one layer and FileManager the other.
			updateFile(enc(remotePath), Files.readAllBytes(local.toPath()));
		}
	}

	/**
	 * Writes the content to the remote path, given URL-encoded (FileManager decodes it once more).
	 */
	public void updateFile(String encodedPath, byte[] content) throws IOException {
		// The given encoded path is encoded once more for the query.
		upload("file/updateFile", "username=" + enc(username) + "&path=" + enc(encodedPath), content);
	}

	/**
	 * Creates the remote folder (path given URL-encoded); false when it was there already.
	 */
	public boolean createDirectory(String encodedPath) throws IOException {
		// Placed as given, so the servlet's decoding is the only one it gets.
		return Boolean.parseBoolean(get("file/createDir", "username=" + enc(username) + "&dir=" + encodedPath).trim());
	}

	public boolean fileExists(String path) throws IOException {
		return Boolean.parseBoolean(get("file/fileExists", "username=" + enc(username) + "&dir=" + enc(path)).trim());
	}

	/**
	 * Deletes the script generator's output folder and everything in it (path given URL-encoded).
	 */
	public boolean deleteOutputFolder(String encodedPath) throws IOException {
		// Placed as given, without further encoding.
		return Boolean.parseBoolean(get("scripts/deleteOutputFolder", "dir=" + encodedPath).trim());
	}

	/**
	 * Asks the controller to generate the scripts and scenario the configuration describes; the
	 * reply lists what was written.
	 */
	public JSONObject generateScripts(JSONObject config) throws IOException {
		return new JSONObject(post("scripts/generateScripts", "config=" + enc(config.toString())));
	}

	public void startScenario(String scenario) throws IOException {
		post("execution/startScenario", "scenario=" + enc(scenario));
	}

	/**
	 * Mode 0: status, complete and output of the scenario's execution; mode 1: its results
	 * (success, failures, config, exeId and the transactions, txs, each with id and testcase).
	 */
	public JSONObject getStatus(String scenario, int mode) throws IOException {
		return new JSONObject(get("execution/getStatus", "scenario=" + enc(scenario) + "&mode=" + mode));
	}

	/**
	 * The page where the scenario's last execution can be analysed.
	 */
	public String getAnalizeUrl(String scenario) {
		// Only builds the URL; no request is made.
		return url + REST + "reports/analize?scenario=" + enc(scenario);
	}

	public String getJUnitReport(String config, String exeId, String txId) throws IOException {
		return get("reports/getJUnitReport", "config=" + enc(config) + "&exeId=" + enc(exeId) + "&txId=" + enc(txId));
	}

	/**
	 * Sends the cache entries (resourceId, duration) of an iteration.
	 */
	public JSONObject addResourcesEntries(int iterationId, JSONArray entries) throws IOException {
		// The int is placed in the form raw; only the entries are encoded.
		return new JSONObject(post("execution/addResourcesEntries", "iterationId=" + iterationId + "&entries=" + enc(entries.toString())));
	}

	public void stopBlueprint() throws IOException {
		post("blueprint/stopBlueprint", "");
	}

	/**
	 * Starts a blueprint scan from the template; returns the scan's id, 0 when none was started.
	 */
	public int createBlueprintFromTemplate(JSONObject template) throws IOException {
		// A reply that is not a number throws NumberFormatException.
		return Integer.parseInt(post("blueprint/createBlueprintFromTemplate", "template=" + enc(template.toString())).trim());
	}

	/**
	 * Whether the user's blueprint scan is still running.
	 */
	public Boolean getScanDetails() throws IOException {
		// Throws JSONException when the reply has no "running".
		return new JSONObject(get("blueprint/getScanDetails", "")).getBoolean("running");
	}

	/**
	 * Downloads a CSV report of the user's last scan into the file: type "ST" (smoke test) lists
	 * the requests whose status code is at least the value, "TR" (response times) those that took
	 * at least the value in ms.
	 */
	public void getBlueprintReports(String username, int value, String type, File file) throws IOException {
		// send() checks the status first, so an error reply never reaches the file. An existing
		// file is replaced.
		Files.write(file.toPath(), send(request("blueprint/getBlueprintReports",
				"username=" + enc(username) + "&value=" + value + "&type=" + enc(type)).GET()).body());
	}

	public String getVersion() throws IOException {
		return get("blueprint/getVersion", "").trim();
	}

	/**
	 * Saves the last scan as a blueprint file; fields is the URL-encoded JSON of path, browser,
	 * maxBrowsers and delay.
	 */
	public boolean saveBlueprint(String encodedFields) throws IOException {
		// fields is placed as given; only a reply of "true" counts as saved.
		return Boolean.parseBoolean(post("blueprint/saveBlueprint", "fields=" + encodedFields).trim());
	}
}

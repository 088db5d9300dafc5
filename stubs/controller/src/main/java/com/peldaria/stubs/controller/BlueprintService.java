/*
 * STAND-IN, not product code: the controller's blueprint calls (see ControllerStandIn). A scan,
 * started from a template {"blueprint": {"url", "browser", "maxBrowsers", "delay"}}, crawls the
 * template's url in the background: every page and resource on the same host that its pages link
 * to (href/src), up to 200 requests and for at most 1.5 s (CreateBlueprint looks at the scan first
 * after 2 s, then once a minute); the template's delay goes into the saved blueprint. Each request is recorded
 * with the page it was found on, its status code and duration; the reports and the saved
 * blueprint are built from those records. One scan per user.
 */
package com.peldaria.stubs.controller;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.util.Jetty;
import org.json.JSONArray;
import org.json.JSONObject;

class BlueprintService extends HttpServlet {

	private static final long serialVersionUID = 1L;
	private static final int MAX_REQUESTS = 200;
	private static final long MAX_MILLIS = 1500;
	private static final Pattern LINK = Pattern.compile("(?:href|src)\\s*=\\s*[\"']([^\"'#]+)", Pattern.CASE_INSENSITIVE);

	static class Record {
		String page;
		String request;
		int code;
		long duration;
	}

	static class Scan extends Thread {
		final int id;
		final JSONObject blueprint;
		final List<Record> records = new ArrayList<>();
		volatile boolean stopped;

		Scan(int id, JSONObject blueprint) {
			this.id = id;
			this.blueprint = blueprint;
		}

		@Override
		public void run() {
			HttpClient http = HttpClient.newHttpClient();
			URI start = URI.create(blueprint.getString("url"));
			Deque<URI[]> queue = new ArrayDeque<>();
			Set<URI> seen = new HashSet<>();
			queue.add(new URI[] { start, start });
			seen.add(start);
			long end = System.currentTimeMillis() + MAX_MILLIS;
			while (!queue.isEmpty() && !stopped && records.size() < MAX_REQUESTS && System.currentTimeMillis() < end) {
				URI[] next = queue.poll();
				Record record = new Record();
				record.page = next[0].toString();
				record.request = next[1].toString();
				long begin = System.currentTimeMillis();
				String body = "";
				try {
					HttpResponse<String> response = http.send(HttpRequest.newBuilder(next[1]).timeout(Duration.ofMillis(Math.max(1, end - begin))).build(),
							HttpResponse.BodyHandlers.ofString());
					record.code = response.statusCode();
					if (response.headers().firstValue("Content-Type").orElse("").contains("html")) {
						body = response.body();
					}
				} catch (InterruptedException e) {
					break;
				} catch (IOException | IllegalArgumentException e) {
					record.code = 0;
				}
				record.duration = System.currentTimeMillis() - begin;
				synchronized (records) {
					records.add(record);
				}
				Matcher links = LINK.matcher(body);
				while (links.find()) {
					try {
						URI link = next[1].resolve(links.group(1).trim());
						if (start.getAuthority().equals(link.getAuthority()) && link.getScheme().startsWith("http") && seen.add(link)) {
							queue.add(new URI[] { next[1], link });
						}
					} catch (IllegalArgumentException e) {
						// not a URI: not followed
					}
				}
			}
		}
	}

	private final AtomicInteger nextId = new AtomicInteger();
	private final Map<String, Scan> scans = new ConcurrentHashMap<>();

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		doPost(request, response);
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String username = (String) request.getSession().getAttribute("username");
		Scan scan = scans.get(username);
		try {
			switch (ControllerStandIn.lastSegment(request)) {
			case "createBlueprintFromTemplate":
				JSONObject blueprint = new JSONObject(request.getParameter("template")).getJSONObject("blueprint");
				if ((scan != null && scan.isAlive()) || !blueprint.has("url")) {
					ControllerStandIn.write(response, "text/plain", "0");
					return;
				}
				scan = new Scan(nextId.incrementAndGet(), blueprint);
				scans.put(username, scan);
				scan.start();
				ControllerStandIn.write(response, "text/plain", "" + scan.id);
				break;
			case "stopBlueprint":
				if (scan != null) {
					scan.stopped = true;
					scan.interrupt();
				}
				ControllerStandIn.write(response, "text/plain", "" + (scan != null));
				break;
			case "getScanDetails":
				JSONObject details = new JSONObject().put("running", scan != null && scan.isAlive());
				if (scan != null) {
					details.put("id", scan.id).put("requests", scan.records.size());
				}
				ControllerStandIn.write(response, "application/json", details.toString());
				break;
			case "getBlueprintReports":
				getBlueprintReports(request, response);
				break;
			case "getVersion":
				ControllerStandIn.write(response, "text/plain", "controller stand-in on Jetty " + Jetty.VERSION);
				break;
			case "saveBlueprint":
				saveBlueprint(request, response, scan);
				break;
			default:
				ControllerStandIn.fail(response, HttpServletResponse.SC_NOT_FOUND, "No such call");
			}
		} catch (Exception e) {
			ControllerStandIn.fail(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.toString());
		}
	}

	private static String csv(Object value) {
		String text = String.valueOf(value);
		return text.matches("(?s).*[,\"\r\n].*") ? "\"" + text.replace("\"", "\"\"") + "\"" : text;
	}

	private void getBlueprintReports(HttpServletRequest request, HttpServletResponse response) throws IOException {
		Scan scan = scans.get(request.getParameter("username"));
		if (scan == null) {
			ControllerStandIn.fail(response, HttpServletResponse.SC_NOT_FOUND, "No scan of " + request.getParameter("username"));
			return;
		}
		String type = request.getParameter("type");
		if (!"ST".equals(type) && !"TR".equals(type)) {
			ControllerStandIn.fail(response, HttpServletResponse.SC_BAD_REQUEST, "Report type is ST or TR");
			return;
		}
		int value = Integer.parseInt(request.getParameter("value"));
		StringBuilder report = new StringBuilder("Execution,Page,Method,Code,Request,Duration (ms)\r\n");
		synchronized (scan.records) {
			for (Record record : scan.records) {
				if ("ST".equals(type) ? record.code >= value : record.duration >= value) {
					report.append(scan.id).append(',').append(csv(record.page)).append(",GET,").append(record.code).append(',')
							.append(csv(record.request)).append(',').append(record.duration).append("\r\n");
				}
			}
		}
		ControllerStandIn.write(response, "text/csv", report.toString());
	}

	private void saveBlueprint(HttpServletRequest request, HttpServletResponse response, Scan scan) throws IOException {
		if (scan == null) {
			ControllerStandIn.fail(response, HttpServletResponse.SC_NOT_FOUND, "No scan to save");
			return;
		}
		JSONObject fields = new JSONObject(request.getParameter("fields"));
		JSONArray requests = new JSONArray();
		synchronized (scan.records) {
			for (Record record : scan.records) {
				requests.put(new JSONObject().put("page", record.page).put("request", record.request).put("code", record.code)
						.put("duration", record.duration));
			}
		}
		JSONObject blueprint = new JSONObject().put("url", scan.blueprint.getString("url")).put("browser", fields.getString("browser"))
				.put("maxBrowsers", fields.getString("maxBrowsers")).put("delay", fields.getString("delay")).put("requests", requests);
		Files.write(ControllerStandIn.file(request, fields.getString("path")).toPath(), blueprint.toString(2).getBytes(StandardCharsets.UTF_8));
		ControllerStandIn.write(response, "text/plain", "true");
	}
}

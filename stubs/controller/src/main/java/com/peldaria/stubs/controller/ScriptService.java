/*
 * STAND-IN, not product code: the controller's script generator (see ControllerStandIn).
 * generateScripts reads the configuration's MasterKey.Path (a blueprint, JSON) and every file in
 * ServerLogs.Path; for each log it writes "<log>.script" to Output.outputDir, listing the HTTP
 * requests ("METHOD url") found in that log, and a "<blueprint>.scenario" with one testcase per
 * script. deleteOutputFolder deletes a folder and everything in it.
 */
package com.peldaria.stubs.controller;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONObject;

class ScriptService extends HttpServlet {

	private static final long serialVersionUID = 1L;
	private static final Pattern REQUEST = Pattern.compile("\\b(GET|POST|PUT|DELETE|HEAD|PATCH|OPTIONS) +(\\S+)");

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		doPost(request, response);
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		try {
			switch (ControllerStandIn.lastSegment(request)) {
			case "deleteOutputFolder":
				File folder = ControllerStandIn.file(request, request.getParameter("dir"));
				boolean existed = folder.exists();
				FileUtils.deleteQuietly(folder);
				ControllerStandIn.write(response, "text/plain", "" + (existed && !folder.exists()));
				break;
			case "generateScripts":
				generateScripts(new JSONObject(request.getParameter("config")), request, response);
				break;
			default:
				ControllerStandIn.fail(response, HttpServletResponse.SC_NOT_FOUND, "No such call");
			}
		} catch (Exception e) {
			ControllerStandIn.fail(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.toString());
		}
	}

	private void generateScripts(JSONObject config, HttpServletRequest request, HttpServletResponse response) throws IOException {
		File blueprint = ControllerStandIn.file(request, config.getJSONObject("MasterKey").getString("Path"));
		new JSONObject(Files.readString(blueprint.toPath()));
		File[] logs = ControllerStandIn.file(request, config.getJSONObject("ServerLogs").getString("Path")).listFiles(File::isFile);
		File output = ControllerStandIn.file(request, config.getJSONObject("Output").getString("outputDir"));
		if (logs == null || !output.isDirectory()) {
			ControllerStandIn.fail(response, HttpServletResponse.SC_BAD_REQUEST, "ServerLogs.Path and Output.outputDir must be folders");
			return;
		}
		Arrays.sort(logs);
		String name = blueprint.getName().replaceAll("\\.[^.]*$", "");
		JSONArray written = new JSONArray();
		StringBuilder scenario = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<testscenario xmlns=\"www.pushtotest.com/tm5\" name=\"")
				.append(StringEscapeUtils.escapeXml(name)).append("\">\n  <templates>\n");
		for (File log : logs) {
			StringBuilder script = new StringBuilder();
			Matcher requests = REQUEST.matcher(Files.readString(log.toPath(), StandardCharsets.ISO_8859_1));
			while (requests.find()) {
				script.append(requests.group(1)).append(' ').append(requests.group(2)).append('\n');
			}
			String scriptName = log.getName() + ".script";
			Files.writeString(new File(output, scriptName).toPath(), script);
			written.put(scriptName);
			scenario.append("    <testcase name=\"").append(StringEscapeUtils.escapeXml(log.getName())).append("\">\n      <test>\n        <run resource=\"")
					.append(StringEscapeUtils.escapeXml(scriptName)).append("\"/>\n      </test>\n    </testcase>\n");
		}
		Files.writeString(new File(output, name + ".scenario").toPath(), scenario.append("  </templates>\n</testscenario>\n"));
		written.put(name + ".scenario");
		ControllerStandIn.write(response, "application/json", new JSONObject().put("files", written).toString());
	}
}

/*
 * Ant task that prepares a remote scenario run: it reads a scenario config, a controller
 * credentials file and a blueprint file, all as JSON relative to the project base dir. It then
 * logs in to the controller over REST, uploads the blueprint and the plain files of a logs folder
 * into the controller's work folder, and recreates an output folder there. Finally it points the
 * config's MasterKey, ServerLogs and Output entries at those remote paths and asks the controller
 * to generate scripts, with execute driving every step in order.
 */
package com.peldaria.blueprint;

import com.peldaria.enterprise.rest.client.PeldariaRestClient;
import com.peldaria.ivy.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.file.Paths;
import java.util.Scanner;
import java.util.regex.Pattern;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.json.JSONObject;

public class GenerateScenario extends Task {

	private String fileConfig;
	private String aiqCreds;
	private String abpFile;
	private String logsFolder;
	private String outputFolder;

	public void setAbpFile(final String abpFile) {
		this.abpFile = abpFile;
	}

	public void setOutputFolder(final String outputFolder) {
		this.outputFolder = outputFolder;
	}

	public void setLogsFolder(final String logsFolder) {
		this.logsFolder = logsFolder;
	}

	public void setAiqCreds(final String aiqCreds) {
		this.aiqCreds = aiqCreds;
	}

	public void setFileConfig(final String fileConfig) {
		this.fileConfig = fileConfig;
	}

	/**
	 * Steps run in sequence and the first failure aborts the rest, so a failed upload leaves
	 * earlier uploads in place and skips script generation.
	 */
	public void execute() throws BuildException {
		validateFields();

		String baseDir = getProject().getBaseDir().getAbsolutePath() + File.separator;
		try {
			System.out.println("FileConfig: " + baseDir + fileConfig);
			System.out.println("abpFile: " + baseDir + abpFile);
			System.out.println("aiqCreds: " + baseDir + aiqCreds + "\n");

			System.out.println("Reading create scenario configuration file " + baseDir + fileConfig);
			JSONObject jsonFields = readConfigScenario(baseDir + fileConfig);
			// The credentials file must hold a controller object with url, username, password and
			// workFolder; a missing key makes getString throw a JSONException.
			JSONObject jsonController = readConfigScenario(baseDir + aiqCreds);
			// The blueprint is parsed and the result discarded, so malformed JSON stops the task
			// before anything is uploaded.
			readConfigScenario(baseDir + abpFile);
			JSONObject controllerjson = jsonController.getJSONObject("controller");
			PeldariaRestClient restclient = new PeldariaRestClient(controllerjson.getString("url"));
			restclient.logIn(controllerjson.getString("username"),controllerjson.getString("password"));
			// Backslashes become slashes and one trailing slash is dropped, e.g. C:\work\ becomes
			// C:/work, so joining with "/" below gives C:/work/name.
			String remoteFolder = controllerjson.getString("workFolder").replace("\\", "/");
			if(remoteFolder.endsWith("/"))
				remoteFolder = remoteFolder.substring(0,remoteFolder.length()-1);
			System.out.println("Uploading blueprint file to " + remoteFolder + "/" + abpFile);
			// URLEncoder encodes the whole path, slashes included (/ becomes %2F), so the client
			// receives it as one encoded value; the body is the rewritten text from
			// readFileToString, as platform-default bytes.
			restclient.updateFile(URLEncoder.encode(remoteFolder + "/" + abpFile, "UTF-8"),
					readFileToString(baseDir + abpFile).getBytes());
			System.out.print("Uploading log files to " + remoteFolder + "/" + logsFolder + " ");
			restclient.createDirectory(URLEncoder.encode(remoteFolder + "/" + logsFolder, "UTF-8"));
			File logs = new File(baseDir  + logsFolder);
			// Only plain files are uploaded and subdirectories are skipped; each entry prints one
			// progress dot.
			for(File log : logs.listFiles()) {
				System.out.print(".");
				if(log.isFile())
					restclient.updateFile(URLEncoder.encode(remoteFolder + "/" + logsFolder + "/" + log.getName(), "UTF-8"),
						StreamUtils.readStream(log).getBytes());
			}
			System.out.println("");
			System.out.println("Creating output folder " + remoteFolder + "/" + outputFolder);
			// Deleting before creating means the remote output folder starts empty on every run.
			restclient.deleteOutputFolder(URLEncoder.encode(remoteFolder + "/" + outputFolder, "UTF-8"));
			restclient.createDirectory(URLEncoder.encode(remoteFolder + "/" + outputFolder, "UTF-8"));
			
			// The SERVER prefix is added only after the uploads, which use the bare path; both
			// /work and work end up as SERVER/work.
			if(remoteFolder.startsWith("/"))
				remoteFolder = "SERVER" + remoteFolder;
			else
				remoteFolder = "SERVER/" + remoteFolder;
			// The scenario config must already contain MasterKey, ServerLogs and Output objects;
			// getJSONObject throws if one is absent.
			jsonFields.getJSONObject("MasterKey");
			jsonFields.getJSONObject("MasterKey").put("Path", remoteFolder + "/" + abpFile);
				jsonFields.getJSONObject("MasterKey").put("Format", "aikm");
				jsonFields.getJSONObject("ServerLogs").put("Path", remoteFolder + "/" + logsFolder);
			jsonFields.getJSONObject("Output").put("outputDir", remoteFolder + "/" + outputFolder);

			System.out.println("Generating scripts and scenario\n");
			System.out.println("config file:\n" + jsonFields.toString(2));
			restclient.generateScripts(jsonFields);
			System.out.println("Finished");
		} catch (Exception ex) {
			ex.printStackTrace();
			// An existing BuildException is rethrown as is so Ant shows its own message; anything
			// else is wrapped.
			throw ex instanceof BuildException ? (BuildException) ex : new BuildException(ex);
		}
	}

	private void validateFields() throws BuildException {

		if(fileConfig == null) {
			throw new BuildException("fileConfig parameter is required");
		} else if (fileConfig.isEmpty()) {
			throw new BuildException("fileConfig parameter can't be empty");
		}
	}

	private String getFileName(String file) {
		return file.substring(file.lastIndexOf("/") + 1);
	}

	/**
	 * Returns null, after printing the stack trace, when the file cannot be opened or read;
	 * invalid JSON is not caught and propagates to the caller.
	 */
	public JSONObject readConfigScenario(String fileConfig) throws Exception {
		JSONObject jsonConfig = null;
		try {
			String stringConfig = StreamUtils.readStream(new FileInputStream(fileConfig));
			jsonConfig = new JSONObject(stringConfig);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return jsonConfig;
	}

	public String readFileToString(String filePath) throws Exception {
		StringBuilder contentFile = new StringBuilder();

		// Each match is one line with its terminator, so the text is copied unchanged apart from
		// the replaced line.
		try (Scanner in = new Scanner(Paths.get(filePath), "UTF-8")) {
		    String line;
		    // The first branch takes a line and its line break (\R also matches \r\n), the second
		    // a final line with no break; horizon 0 lets the search run to end of input.
		    Pattern pat = Pattern.compile(".*" + "\\R" + "|" + ".+" + "\\z");
		    while ((line = in.findWithinHorizon(pat, 0)) != null) {
		        // the widgetLibrary entry is replaced by a fixed path
		        if(line.contains("\"widgetLibrary\":")) {
			        // The whole original line, indentation and its own line break included, is
			        // swapped for this text ending in \n.
			        contentFile.append("\"widgetLibrary\": \"{abp}/smartTagsWithMenu.json\",\n");
		        } else {
			        contentFile.append(line);
		        }
		    }
		} catch (FileNotFoundException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		}
		return contentFile.toString();
	}
	
	public static void main(String [] args) throws Exception {
		PeldariaRestClient client = new PeldariaRestClient( "http://localhost:8080");
		client.logIn("USERNAME", "PASSWORD");
		GenerateScenario cb = new GenerateScenario();
		cb.setAiqCreds("G:\\Tickets\\jira\\aiq\\ticket 949\\controllers\\controller01.json");
		cb.setAbpFile("G:\\Tickets\\jira\\aiq\\ticket 949\\sample_08242018_b.abp");
		cb.setLogsFolder("G:\\Tickets\\jira\\aiq\\ticket 949\\Logs");
		cb.setFileConfig("G:\\Tickets\\jira\\aiq\\ticket 949\\CICD\\configGenerateScripts.txt");
		cb.execute();
	}
}

/*
 * Exposes REST endpoints for browsing and editing a user's files, resolving every client path
 * through the ExplorerManager. Listing endpoints render each folder entry as jqueryFileTree HTML
 * or as JSON keyed by file name. The editing endpoints usually decode the path (URL decoding, then
 * turning "<percent>" back into "%") and check the target with getFileStatus before writing to the
 * local disk. For paths under "REPOSITORY/", rename and delete also pass the change to
 * explorerManager for the remote copy, while updates and new directories are handed to commitFile.
 */
package com.peldaria.enterprise.rest;

import com.peldaria.enterprise.model.Params;
import com.peldaria.enterprise.model.RestMethod;
import com.peldaria.enterprise.repository.ExplorerManager;
import com.peldaria.enterprise.repository.FileElement;
import com.peldaria.enterprise.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.xml.bind.DatatypeConverter;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.util.FileCopyUtils;

public class FileManager extends ServiceController {

	private ExplorerManager explorerManager;

	/**
	 * Holds only the last value passed to storeUser.
	 */
	public String userName = "";

	public void setExplorerManager(ExplorerManager explorer) {
		this.explorerManager = explorer;
	}
	public static void main(String[] args) throws Exception {
		new ArrayList<FileElement>();

	}

	/**
	 * Builds the HTML list of the elements of a folder.
	 */
	@RestMethod(description = "Returns a folder. Requires dir")
	@Params(params = { "username", "dir" })
	public String getFolder(String username, String dir) throws Exception {

		StringBuilder sb = new StringBuilder();
		sb.append("<ul class='jqueryFileTree'> \n");
		ArrayList<FileElement> files = explorerManager.getFiles(username, dir);
		for (FileElement file : files) {
			// Each entry becomes an li whose class comes from file.clazz; rel holds the
			// XML-escaped path with backslashes turned into slashes, so "a\b.txt" comes out as
			// "a/b.txt".
			sb.append("	<li class='").append(file.clazz).append("'>\n")
					.append("		<a href='#' rel='")
					.append(StringEscapeUtils.escapeXml(file.dir)
							.replaceAll("\\\\", "/")).append("'>")
					.append(StringEscapeUtils.escapeXml(file.name))
					.append("</a>\n").append("		<div class='fa fa-folder-o none'></div>\n").append("	</li>");
		}
		sb.append("</ul>");
		if (dir == null)
			dir = explorerManager.getLast(username);
		return sb.toString();
	}

	@RestMethod(description = "Returns a folder with details. Requires dir")
	@Params(params = { "username", "dir" })
	public JSONObject getFolderWithDetails(String username, String dir) throws Exception {

		ArrayList<FileElement> files = explorerManager.getFiles(username, dir);
		JSONObject fileObj = new JSONObject();
		for (FileElement file : files) {
			// The path is normalised the same way as in the HTML listing and used as the lookup
			// key for the details.
			String filePath = StringEscapeUtils.escapeXml(file.dir).replaceAll("\\\\", "/");

			File fileEl = new File(file.dir);
			boolean isDirectory = fileEl.isDirectory();
			JSONObject jsonRxd = explorerManager.getFileDetails(username, filePath);
			// Entries with no details are left out; the rest are keyed by their XML-escaped file
			// name.
			if (jsonRxd != null) {
				fileObj.put(StringEscapeUtils.escapeXml(file.name), jsonRxd);
			}

		}
		return fileObj;
	}

	@RestMethod(description = "stores the user logged in")
	@Params(params = { "username" })
	public boolean storeUser(String username) throws Exception {
		userName = username;
		return true;
	}

	/**
	 * Builds the HTML list of the elements of a folder that can be uploaded.
	 */
	@RestMethod(description = "Returns a folder. Requires dir")
	@Params(params = { "username", "dir" })
	public String getFolderToUpload(String username, String dir) throws Exception {

		StringBuilder sb = new StringBuilder();
		sb.append("<ul class='jqueryFileTree'> \n");
		// Same markup as getFolder, but the entries come from getFilesToUpload and carry a plus
		// icon instead of a folder icon.
		ArrayList<FileElement> files = explorerManager.getFilesToUpload(username, dir);
		for (FileElement file : files) {
			sb.append("	<li class='").append(file.clazz).append("'>\n")
					.append("		<a href='#' rel='")
					.append(StringEscapeUtils.escapeXml(file.dir)
							.replaceAll("\\\\", "/")).append("'>")
					.append(StringEscapeUtils.escapeXml(file.name))
					.append("</a>\n").append("		<div class='fa fa-plus-square-o none'></div>\n").append("	</li>");
		}
		sb.append("</ul>");
		if (dir == null)
			dir = explorerManager.getLast(username);
		return sb.toString();
	}

	@RestMethod(description = "Starts a scenario execution. Requires the id and the file")
	@Params(params = { "username" })
	public String getLast(String username) throws ServletException, IOException {
		return explorerManager.getLast(username);
	}

	@RestMethod(description = "Starts a scenario execution. Requires the id and the file")
	@Params(params = {})
	public String getInstall() throws ServletException, IOException {
		// Always this fixed relative path.
		return "./webapps/";

	}

	/**
	 * Checks the file status: CantWrite, NewFile or FileExists.
	 */
	@RestMethod(description = "Returns file status")
	@Params(params = { "username", "dir" })
	public JSONObject getFileStatus(String username, String dir) throws Exception {
		// Decoding runs in two steps, so a literal percent sign can survive URL decoding:
		// "a%20<percent>b" becomes "a <percent>b" and then "a %b".
		dir = URLDecoder.decode(dir, "UTF-8");
		dir = dir.replaceAll("<percent>", "%");
		JSONObject status = new JSONObject();
		File file = explorerManager.getFile(username, dir);
		File parent = file.getParentFile();
		// Without a parent directory the file can neither be created nor checked, so it is
		// reported as CantWrite.
		if (parent == null) {
			status.put("status", "CantWrite");
			return status;
		}
		if (!parent.isDirectory()) {
			status.put("status", "CantWrite");
			return status;
		}

		// A new file needs a writable parent directory; an existing file must itself be writable.
		if (!file.exists()) {
			if (!parent.canWrite())
				status.put("status", "CantWrite");
			else
				status.put("status", "NewFile");
		} else {
			if (!file.canWrite())
				status.put("status", "CantWrite");
			else
				status.put("status", "FileExists");
		}
		return status;
	}

	@RestMethod(description = "Returns upload file status")
	@Params(params = { "username", "dir" })
	public JSONObject uploadFiletoLocalRepository(String username, String dir) throws Exception
	{
		dir = URLDecoder.decode(dir, "UTF-8");
		dir = dir.replaceAll("<percent>", "%");
		JSONObject status = new JSONObject();
		// The source and the destination are resolved from the same dir by two different
		// explorerManager calls.
		File destination = explorerManager.uploadFiletoLocalRepository(username, dir);// destination
		File source = explorerManager.getFile(username, dir);// source

		try {
			destination.getParentFile().mkdirs();
			// Missing parent folders are created first; with no copy options, Files.copy throws an
			// IOException if the destination already exists, and that message becomes the returned
			// status.
			Files.copy(source.toPath(), destination.toPath());
			status.put("status", "Uploaded Successfully");
		}catch(IOException | JSONException ex) {
			status.put("status", ex.getMessage());
		}
		return status;
	}

	private String getRepositoryName(String path) {
		// Example: "REPOSITORY/proj/src/a.txt" drops its first 11 characters to give
		// "proj/src/a.txt" and then "proj". The name must be followed by a slash, or indexOf
		// returns -1 and substring throws.
		String temp = path.substring("REPOSITORY".length() + 1).replace("\\", "/");
		return temp.substring(0, temp.indexOf("/"));
	}

	private boolean isRepositoryPath(String path) {
		// Backslashes are normalised first, so "REPOSITORY\proj\x" also counts as a repository
		// path.
		return path.replace("\\", "/").startsWith("REPOSITORY/");
	}

	@RestMethod(description = "updates a file, requires full path")
	@Params(params = { "username", "path", "file" })
	public void updateFile(String username, String urlPath, InputStream is) throws Exception {
		urlPath = URLDecoder.decode(urlPath, "UTF-8");
		urlPath = urlPath.replaceAll("<percent>", "%");
		File file = explorerManager.getFile(username, urlPath);
		FileOutputStream fos = new FileOutputStream(file);
		// The whole request body replaces the file's content before the file is handed to
		// commitFile.
		FileCopyUtils.copy(is, fos);
		explorerManager.commitFile(username, urlPath);
	}

	@RestMethod(description = "Renames a file")
	@Params(params = { "username", "dir", "newname" })
	public boolean renameFile(String username, String dir, String newname) throws Exception {
		// The status is taken from the raw dir, because getFileStatus does its own decoding.
		JSONObject fileStats = getFileStatus(username, dir);
		dir = URLDecoder.decode(dir, "UTF-8");
		dir = dir.replaceAll("<percent>", "%");
		String oldfileStr = explorerManager.getFileString(username,dir).replace("\\", "/");
		File oldfile = explorerManager.getFile(username, dir);

		// CHECK IF dir mean root dir
		if (oldfile.toPath().getNameCount() == 0)
			return false;
		String newFileStr;
		if (fileStats.get("status") == "FileExists") {
			// The greedy group captures everything before the last slash: "/w/REPOSITORY/p/a.txt"
			// gives "/w/REPOSITORY/p", and the new path becomes that folder plus "/" plus newname.
			Pattern dirPattern = Pattern.compile("(.*)\\/");
			Matcher dirMatch = dirPattern.matcher(oldfileStr);
			if (dirMatch.find()) {
				newFileStr = dirMatch.group(1) + "/" + newname;
				File newFile = new File(newFileStr);
				// Check if destin doesn't exists and stays in the folder
				if (newFile.exists() || !newFile.toPath().normalize().startsWith(Paths.get(dirMatch.group(1) + "/").normalize()))
					return false;

				// If it's repository, we have to change here and in remote
				if (isRepositoryPath(dir)) {
					// The remote rename is requested before the local one, and the result of the
					// local renameTo is what the caller receives.
					explorerManager.renameRepositoryFile(username, getRepositoryName(dir), oldfileStr, newFileStr);
				}
				// rename locally
				return oldfile.renameTo(newFile);

			} else {
				System.out.println("FileManager-renameFile-dirMatch.find():false!");
				return false;
			}
		}
		return false;
	}

	@RestMethod(description = "deletes a file")
	@Params(params = { "username", "dir" })
	public boolean deleteFile(String username, String dir) throws Exception {
		JSONObject fileStats = getFileStatus(username, dir);
		dir = URLDecoder.decode(dir, "UTF-8");
		dir = dir.replaceAll("<percent>", "%");

		// Deletion proceeds only when getFileStatus reported FileExists, meaning the file exists
		// and is writable.
		if (fileStats.get("status") == "FileExists") {
			File file = explorerManager.getFile(username, dir);
			isRepositoryPath(dir);
			// Remove in remote:
			if (isRepositoryPath(dir)) {
				// The remote removal is requested before the local delete, whose result is
				// returned.
				explorerManager.removeRepositoryFile(username, getRepositoryName(dir), dir);
			}
			return file.delete();
		}
		return false;
	}

	@RestMethod(description = "creates a new file")
	@Params(params = { "username", "dir" })
	public boolean createFile(String username, String dir) throws Exception {
		JSONObject fileStats = getFileStatus(username, dir);
		dir = URLDecoder.decode(dir, "UTF-8");
		dir = dir.replaceAll("<percent>", "%");
		// Any status other than FileExists, CantWrite included, goes ahead; createNewFile then
		// returns false if the file exists, or throws if it cannot be created.
		if (fileStats.get("status") != "FileExists") { // doesn't exist
			String fileStr = explorerManager.getFileString(username,dir);
			File file = new File(fileStr);	
			return file.createNewFile();			
		}
		return false;
	}

	@RestMethod(description = "creates a new directory")
	@Params(params = { "username", "dir" })
	public boolean createDir(String username, String dir) throws Exception {
		// Unlike the neighbouring endpoints, dir is only trimmed here and is never URL-decoded.
		dir = dir.trim();
		JSONObject fileStats = getFileStatus(username, dir);
		File fileEl = explorerManager.getFile(username, dir);
		boolean isDirectory = fileEl.isDirectory();
		// A missing path or a plain file gets a new directory; mkdir makes one level only, and
		// true is returned once commitFile returns.
		if (!isDirectory) { // doesn't exist
			String fileStr = explorerManager.getFileString(username, dir);
			File file = new File(fileStr);
			file.mkdir();
			file.setLastModified(new Date().getTime());

			explorerManager.commitFile(username, dir);
			return true;
		}
		return false;
	}

	@RestMethod(description = "Returns file status")
	@Params(params = { "username", "dir" })
	public boolean fileExists(String username, String dir) throws Exception {
		// The path is used exactly as received, without any decoding.
		File file = explorerManager.getFile(username, dir);
		return file.exists();
	}

	@RestMethod(description = "Returns a folder. Requires dir")
	@Params(params = { "username", "dir" })
	public DynamicData getFile(String username, String dir) throws ServletException, IOException {
		// JavaScript escapes are undone before URL decoding; this endpoint does no "<percent>"
		// substitution.
		dir = StringEscapeUtils.unescapeJavaScript(dir);
		dir = URLDecoder.decode(dir, "UTF-8");
		File file = explorerManager.getFile(username, dir);
		DynamicData dd = new DynamicData();
		// A missing file is flagged rather than thrown; otherwise an open stream goes back to the
		// caller inside the returned object.
		if (!file.exists()) {
			dd.missingFile = true;
		} else {
			dd.is = new FileInputStream(file);
			dd.name = file.getName();
		}
			
		return dd;
	}

	/**
	 * Returns the content of the file as a hexadecimal string.
	 */
	@RestMethod(description = "Returns a folder. Requires dir")
	@Params(params = { "username", "dir" })
	public String getHexFile(String username, String dir) throws Exception {
		dir = StringEscapeUtils.unescapeJavaScript(dir);
		dir = URLDecoder.decode(dir, "UTF-8");
		File file = explorerManager.getFile(username, dir);
		// The whole file is read into memory; printHexBinary writes two uppercase hex digits per
		// byte, so bytes 0x0A and 0xFF become "0AFF".
		byte[] data = FileUtils.readBynaryStream(new FileInputStream(file));
		return DatatypeConverter.printHexBinary(data);
	}

	@RestMethod(description = "Returns the Path for the dir, with the folder for the repository")
	@Params(params = { "username", "dir" })
	public JSONObject getFilePath(String username, String dir) throws ServletException, IOException, JSONException {
		dir = StringEscapeUtils.unescapeJavaScript(dir);
		dir = URLDecoder.decode(dir, "UTF-8");
		File file = explorerManager.getFile(username, dir);
		JSONObject json = new JSONObject();
		if (!file.exists()) {
			json.put("issue", "File not found");
		} else {
			json.put("issue", "");
		}
		// The name echoes the decoded dir, not the resolved file path.
		json.put("name", dir);
		return json;
	}

	@RestMethod(description = "Delete file. Requires dir")
	@Params(params = { "username", "dir" })
	public void deleteFirstRunScenario(String username, String dir) throws ServletException, IOException {
		final String nameFirstRun = "firstRun";
		// matches() requires the whole dir to fit, and the unescaped dot matches any character, so
		// "x/firstRun.scenario" qualifies and so does "firstRunXscenario".
		Pattern pathScenario = Pattern.compile(".*" + nameFirstRun + ".scenario");
		Matcher mat = pathScenario.matcher(dir);
		if (mat.matches()) {// if only it's firstRun.scenario
			File fileScenario = explorerManager.getFile(username, dir);
			if (fileScenario.exists()) {
				fileScenario.delete();
			} else {
				System.out.println("File " + dir + " doesn't exist");
			}
		} else {
			System.out.println("File " + dir + " can't be deleted");
		}

	}

	@RestMethod(description = "get the user directory")
	@Params(params = { })
	public String getServerDir() {
		try {
			// user.dir is the JVM's working directory; any exception yields an empty string.
			return System.getProperty("user.dir");
		}catch(Exception e) {
			return "";
		}
		
	}

	@RestMethod(description = "updates a file, requires full path")
	@Params(params = { "username", "path", "file" })
	public void updateHexFile(String username, String urlPath, InputStream is) throws Exception {
		urlPath = URLDecoder.decode(urlPath, "UTF-8");
		urlPath = urlPath.replaceAll("<percent>", "%");
		File file = explorerManager.getFile(username, urlPath);
		try (FileOutputStream fos = new FileOutputStream(file)) {
			// The body is read as text and parsed from hex, so "4142" is written as the bytes 'A'
			// and 'B'; try-with-resources closes the file before the commit runs.
			fos.write(DatatypeConverter.parseHexBinary(FileUtils.readStream(is)));
		}
		explorerManager.commitFile(username, urlPath);

	}
	
	@RestMethod(description = "updates a file, requires full path")
	@Params(params = { "username", "path" })
	public JSONObject getLastActionStatus(String username,String urlPath) throws Exception {
		urlPath = URLDecoder.decode(urlPath, "UTF-8");
		urlPath = urlPath.replaceAll("<percent>", "%");
		// The decoded path is passed on unchanged together with the user name.
		return explorerManager.getLastActionStatus(username, urlPath);
	}
}

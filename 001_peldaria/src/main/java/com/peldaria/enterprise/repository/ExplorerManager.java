package com.peldaria.enterprise.repository;

import com.peldaria.enterprise.console.misc.PeldariaPropertiesInterface;
import com.peldaria.enterprise.executer.ScenariosInitException;
import com.peldaria.enterprise.model.FileNetworkManager;
import com.peldaria.enterprise.model.LicenseFactory;
import com.peldaria.enterprise.model.RecentPlaces;
import com.peldaria.enterprise.scenario.FileResourceLocator;
import com.peldaria.enterprise.scenario.ResourceLocator;
import com.peldaria.enterprise.util.Trio;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.DosFileAttributes;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides managment of all files and repositories.
 */
public class ExplorerManager implements ResourceLocator {

	private String last;
	private final FileNetworkManager fnm;
	private final RecentPlaces rp;
	private final File temp;
	private final RepositoryManager repositoryManager;

	private PeldariaPropertiesInterface peldariaProperties;

	private final String REPOSITORY = "REPOSITORY";

	private final String SERVER = "SERVER";

	private final String NETWORK = "SERVER/NETWORK";

	private final String OS = System.getProperty("os.name");

	private final Integer SERVER_CUSTOM_LENGTH = 
			SERVER.length() + 
	 		(!OS.toLowerCase().contains("linux") && !OS.toLowerCase().contains("mac") ? 1 : 0);
	
	/**
	 * Length of the "REPOSITORY" prefix that is cut off a rewritten repository path. On Linux and
	 * mac the '/' after the prefix is kept, so "REPOSITORY/x".substring(10) gives "/x", an
	 * absolute path. Elsewhere one more character is dropped, so substring(11) gives "x".
	 */
	private final Integer REPOSITORY_CUSTOM_LENGTH = 
			REPOSITORY.length() + 
			(!OS.toLowerCase().contains("linux") && !OS.toLowerCase().contains("mac") ? 1 : 0);

	private final FileResourceLocator locator = new FileResourceLocator();

	private JSONObject fileStatus;
	
	/**
	 * Compare files.
	 */
	class CompareFiles implements Comparator<FileElement> {

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
		 */
		public int compare(FileElement f1, FileElement f2) {
			// Directories sort before files; within each group, names sort ignoring case.
			if (f1.directory) {
				if (f2.directory) {
					return f1.name.compareToIgnoreCase(f2.name);
				} else {
					return -1;
				}
			} else {
				if (f2.directory) {
					return 1;
				} else {
					return f1.name.compareToIgnoreCase(f2.name);
				}
			}

		}

	}

	/**
	 * Ignore system files filter.
	 */
	public class IgnoreSystemFilesFilter implements FileFilter {
		
		/*
		 * (non-Javadoc)
		 * 
		 * @see java.io.FileFilter#accept(java.io.File)
		 */
		public boolean accept(File aFile) {
			// Hidden dot-files are skipped without reading any attributes.
			if (aFile.getName().startsWith(".") && aFile.isHidden())
				return false;

			Path path = Paths.get(aFile.getAbsolutePath());
			try {
				// DOS attributes exist only on DOS-compatible file systems. Elsewhere
				// readAttributes throws, and the entry is kept.
				DosFileAttributes dfa = Files.readAttributes(path,
						DosFileAttributes.class);
				if (!dfa.isSystem())
					return true;
				else
					return false;
			} catch (Exception e) {
				return true;
			}
		
		}
	}

	public static void main(String[] args) throws Exception {
		ExplorerManager explorer = new ExplorerManager();

		System.out.println(explorer.getFileString("SERVER/NETWORK",
				"SERVER/NETWORK"));

	}

	/**
	 * Adds the Repository.
	 *
	 * @param info the RepositoryConfiguration for the Repository
	 */
	public void addRepository(RepositoryConfiguration info) {
		repositoryManager.addConfiguration(info);
	}
	
	/**
	 * Validates the Repository credentials.
	 *
	 * @param info the RepositoryConfiguration for the Repository
	 */
	public Boolean validateCredentials(RepositoryConfiguration info) {
		return repositoryManager.validateCredentials(info);
	}

	/**
	 * Gets the repository manager.
	 *
	 * @return the repository manager
	 */
	public RepositoryManager getRepositoryManager() {
		return repositoryManager;
	}

	/**
	 * Update repository.
	 *
	 * @param info the info
	 */
	public void updateRepository(RepositoryConfiguration info) {
		repositoryManager.updateConfiguration(info);
	}

	/**
	 * Delete repository.
	 *
	 * @param name the name
	 */
	public void deleteRepository(String name) {
		repositoryManager.deleteConfiguration(name);
	}

	/**
	 * Gets the file string.
	 *
	 * @param username the username
	 * @param file the file
	 * @return the file string
	 */
	public String getFileString(String username, String file) {
		String fileString = "";
		
		if (file.startsWith(REPOSITORY)) {
			checkRepositoryPath(file);
			// The path is checked before rewriting, so a "REPOSITORY/.." path never reaches the
			// repository manager. The rewrite turns "REPOSITORY/a/b" into
			// "REPOSITORY/{localPath}/{username}/a/b" and then fills both placeholders.
			// quoteReplacement keeps a '$' or '\' in the local path or user name from being read
			// as a group reference. A bare "REPOSITORY" has no "/" after it, so it is not
			// rewritten.
			file = file.replaceAll("\\A" + REPOSITORY + "/(.*)", REPOSITORY + "/{localPath}/{username}/$1").replaceAll(
						"\\{localPath\\}", Matcher.quoteReplacement(repositoryManager.getLocalPath())).replaceAll("\\{username\\}", Matcher.quoteReplacement(username)).replaceAll("//", "/");
			fileString =  repositoryManager.getFile(file.substring(REPOSITORY_CUSTOM_LENGTH)).toString().replace("\\", "/");
		} else if (file.startsWith(NETWORK)) {
            String tempFile = file.substring(NETWORK.length());
            fileString = new File("\\\\" + tempFile.replace("/", "\\")).toString();
        } else if (file.startsWith(SERVER)) {
            // When "/" is the only root, the '/' after SERVER is kept so the path stays absolute:
            // "SERVER/etc" becomes "/etc". Otherwise it is dropped: "SERVER/C:/x" becomes "C:/x".
            // A bare "SERVER" resolves to "".
            if (File.listRoots().length == 1 && File.listRoots()[0].getAbsolutePath().equals("/")) {
                fileString = new File(file.substring(SERVER.length())).toString();
            } else if (!file.equals(SERVER)){
            	fileString = new File(file.substring(SERVER.length() + 1)).toString();
            } else {
            	fileString = "";
            }
        } else {
		    fileString = file;
        }

		return fileString;
	}

	/**
	 * Ensures that a repository path stays inside the user's repository folder.
	 *
	 * @param path the repository path
	 */
	private void checkRepositoryPath(String path) {
		// Only paths starting with "REPOSITORY/" are checked. After normalising,
		// "REPOSITORY/a/../../b" becomes "../b" and is rejected, while "REPOSITORY/a/../b" becomes
		// "b" and passes.
		if (path.startsWith(REPOSITORY + "/")) {
			Path relative = Paths.get(path.substring(REPOSITORY.length() + 1).replace("\\", "/")).normalize();
			if (relative.startsWith("..")) {
				throw new IllegalArgumentException("Invalid repository path: " + path);
			}
		}
	}

	private static final long K = 1024;
	private static final long M = K * K;
	private static final long G = M * K;
	private static final long T = G * K;
	
	/**
	 * Converts file size to human readable string.
	 * @param value the size in bytes
	 * @return long value converted to a readable format
	 */
	public static String convertFileLengthToString(long value){
		// Uses the largest unit that does not exceed the value. For example, 1536 gives "1.5 KB"
		// and 500 gives "500.0 B". Values below 1 give "0 B". The decimal mark follows the default
		// locale.
		final long[] dividers = new long[] { T, G, M, K, 1 };
		final String[] units = new String[] { "TB", "GB", "MB", "KB", "B" };
		if(value < 1)
			return "0 B";
		String result = null;
		for(int i = 0; i < dividers.length; i++){
			final long divider = dividers[i];
			if(value >= divider){
				result = format(value, divider, units[i]);
				break;
			}
		}
		return result;
	}
	
	/**
	 * Formats the converted file size.
	 *
	 * @param value the value
	 * @param divider the diveder
	 * @param unit the unit
	 * @return the file unit
	 */
	private static String format(long value, long divider, String unit){
		double result = divider > 1 ? (double) value / (double) divider : (double) value;
		return String.format("%.1f %s", Double.valueOf(result), unit);
	}

	/**
	 * Gets the file.
	 *
	 * @param username the username
	 * @param file the file
	 * @return the file
	 */
	public File getFile(String username, String file) {
		return new File(getFileString(username, file));
	}

	/**
	 * Upload file to the local repository.
	 *
	 * @param username the username
	 * @param fileName the file name
	 * @return the file
	 */
	public File uploadFiletoLocalRepository(String username, String fileName) {
		String home = repositoryManager.getMyCurrentHomeRepository(username);
		Path basePath = Paths.get(home).toAbsolutePath().normalize();
		// The check uses the same home + fileName joining as the returned path, so a name such as
		// "../x" that leaves home is rejected.
		Path targetPath = Paths.get(home + fileName).toAbsolutePath().normalize();
		if (!targetPath.startsWith(basePath)) {
			throw new IllegalArgumentException("Invalid file name: " + fileName);
		}
		fileName = home + fileName;
		return new File(fileName);
	}

	/**
	 * Download resource.
	 *
	 * @param username the username
	 * @param resourceID the resource id
	 * @return the file
	 * @throws ScenariosInitException the scenarios init exception
	 */
	public File downloadResource(String username, String resourceID) throws ScenariosInitException {
		return locator.downloadResource(username, getFileString(username, resourceID));
	}

	/**
	 * Sets the default directory.
	 *
	 * @param username the username
	 * @param directoryID the directory id
	 */
	public void setDefaultDirectory(String username, String directoryID) {
		locator.setDefaultDirectory(username, getFileString(username, directoryID));
	}

	/**
	 * Sets the scenario location.
	 *
	 * @param username the username
	 * @param scenarioID the scenario id
	 * @return the file
	 * @throws ScenariosInitException the scenarios init exception
	 */
	public File setScenarioLocation(String username, String scenarioID) throws ScenariosInitException {
		return locator.setScenarioLocation(username, getFileString(username, scenarioID));
	}

	/**
	 * Sets the peldaria properties.
	 *
	 * @param peldariaProperties the peldaria properties
	 */
	public void setPeldariaProperties(PeldariaPropertiesInterface peldariaProperties) {
		this.peldariaProperties = peldariaProperties;
		
		for (RepositoryConfiguration element : peldariaProperties.getRepositories()) {
			repositoryManager.addConfiguration(element);
		}
	}

	/**
	 * Instantiates a new explorer manager.
	 */
	public ExplorerManager() {
		repositoryManager = new RepositoryManager();
		repositoryManager.start();

		fnm = new FileNetworkManager();
		rp = new RecentPlaces();
		File tmp = new File(System.getProperty("java.io.tmpdir"));
		String tmpFile = tmp.getAbsolutePath();
		if (!tmpFile.endsWith("/")) {
			tmpFile += "/";
		}
		temp = new File(tmpFile + "last.dat");
		// Each line of last.dat is "username,path". A missing file or a line without a comma
		// leaves last null.
		try (FileReader fr = new FileReader(temp); BufferedReader bf = new BufferedReader(fr)) {
			last = bf.readLine().split(",")[1];
		} catch (Exception e1) {
		}

	}

	/**
	 * Gets the last.
	 *
	 * @param username the username
	 * @return the last
	 */
	public String getLast(String username) {
		// If a user name appears on more than one line, the later line wins. A user with no line
		// sets last to null, and last is shared by all users.
		Map<String, String> map = new HashMap<String, String>();
		File file = new File(temp.getAbsolutePath());
		if (file.exists()) {
			try {
				BufferedReader in = new BufferedReader(new FileReader(
						temp.getAbsolutePath()));
				String line = new String();
				while ((line = in.readLine()) != null) {
					String[] parts = line.split(",");
					map.put(parts[0], parts[1]);
				}

				in.close();
				last = map.get(username);
			} catch (Exception e) {
			}
		}
		return last;
	}

	/**
	 * Top recent files.
	 *
	 * @return the array list
	 */
	private ArrayList<FileElement> topRecentFiles() {
		ArrayList<FileElement> elements = new ArrayList<FileElement>();
		try {
			for (File s : rp.getRecenFiles()) {
				FileElement fe = new FileElement();
				elements.add(fe);
				fe.clazz = "directory collapsed";
				fe.dir = s.getCanonicalPath();
				fe.directory = true;
				fe.name = s.getName();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return elements;
	}

	/**
	 * Top level network.
	 *
	 * @return the array list
	 */
	private ArrayList<FileElement> toplevelNetwork() {
		ArrayList<FileElement> elements = new ArrayList<FileElement>();
		try {
			for (String s : fnm.getServers()) {
				FileElement fe = new FileElement();
				elements.add(fe);
				fe.clazz = "directory collapsed";
				fe.dir = "NETWORK/" + s;
				fe.directory = true;
				fe.name = s;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return elements;
	}

	/**
	 * Shared network folder.
	 *
	 * @param dir the dir
	 * @return the array list
	 * @throws Exception the exception
	 */
	private ArrayList<FileElement> sharedNetworkFolder(String dir)
			throws Exception {
		// A dir with '/' points below share level and is listed as a folder. A dir with only a
		// host name lists that host's top-level shares; substring(2) drops the leading double
		// backslash.
		if (dir.contains("/")) {
			dir = dir.replace("/", "\\");
			File file = new File(dir);
			if (!file.exists())
				return new ArrayList<FileElement>();

			ArrayList<FileElement> elements = getEntriesFromFile(file);

			for (FileElement element : elements) {
				// On Windows the entry dir starts "//host/share/..."; one '/' is already stripped,
				// and this strips the other to give "NETWORK/host/share/...".
				element.dir = "NETWORK/" + element.dir.substring(1);
			}

			return elements;
		} else {
			ArrayList<FileElement> elements = new ArrayList<FileElement>();

			try {
				for (String s : fnm.getTopLevel(dir)) {
					FileElement fe = new FileElement();
					elements.add(fe);
					fe.clazz = "directory collapsed";
					fe.dir = "NETWORK/" + dir.substring(2) + "/" + s;
					fe.directory = true;
					fe.name = s;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return elements;
		}
	}

	/**
	 * Gets the files.
	 *
	 * @param username the username
	 * @param dir the dir
	 * @return the files
	 * @throws Exception the exception
	 */
	public ArrayList<FileElement> getFiles(String username, String dir) throws Exception {
		if (dir == null) {
			return getRoot(username);
		}

		// Any path other than "/" and "SERVERlast" is remembered as the user's last location
		// before it is resolved.
		dir = URLDecoder.decode(dir);

		if (!"/".equals(dir) && !(SERVER + "last").equals(dir)) {
			setLast(username, dir);
		}

		if (dir.startsWith(REPOSITORY)) {
			return getRepositoryFile(username, dir);
		}

		// Every path that is not a repository path is taken to start with SERVER.
		dir = dir.substring(SERVER.length());

		// local file system
		ArrayList<FileElement> entries = null;
		if (dir.isEmpty()) {
			if (File.separatorChar == '/') {
				entries = getEntriesFromFile(new File("/"));
			} else {
				entries = getLocalRoot(username);
			}
		} else if ("/NETWORK".equals(dir)) {
			entries = toplevelNetwork();
		} else if (dir.startsWith("/NETWORK/")) {
			dir = dir.substring("/NETWORK/".length());
			entries = sharedNetworkFolder("\\\\" + dir);
		} else if ("WINDOWS RECENT FILES".equals(dir)) {
			entries = topRecentFiles();
		} else if ("last".equals(dir)) {
			// Follows the stored last path; if none was ever stored, last is null and the root
			// listing is returned.
			return getFiles(username, last);
		} else {
			// "C:" becomes "C:/" so that File refers to the drive root.
			if (dir.endsWith(":")) {
				dir += "/";
			}
			File file = new File(dir);
			if (!file.exists()) {
				entries = new ArrayList<FileElement>();
			} else {
				entries = getEntriesFromFile(file);
			}
		}

		for (FileElement elem : entries) {
			elem.dir = "SERVER/" + elem.dir;
		}

		return entries;
	}

	/**
	 * Gets the file details.
	 *
	 * @param username the username
	 * @param filepath the filepath
	 * @return the file details
	 * @throws JSONException the JSON exception
	 */
	public JSONObject getFileDetails(String username, String filepath) throws JSONException {

		filepath.substring(SERVER.length());
		File fileRxd = null;
		JSONObject details = new JSONObject();
		if(!filepath.equalsIgnoreCase("SERVER")  && !filepath.equalsIgnoreCase("REPOSITORY")
				&& !filepath.equalsIgnoreCase("SERVER/NETWORK")){
			fileRxd = new File(getFileString(username, filepath));
		} 
		else {
			if(filepath.equalsIgnoreCase("SERVER/NETWORK")){
				details.put("filepath", filepath);
				details.put("size","");
				details.put("typeOfItem","dir");
				details.put("type", "");
				return details;
			}
			else {
				// "SERVER" and "REPOSITORY" are reported using the attributes of "/".
				fileRxd = new File("/");
			}
		}
		if (fileRxd == null && filepath == null) {
			return null;
		}

		long modifiedDate = fileRxd.lastModified();
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm");
		String dateOp = sdf.format(fileRxd.lastModified());
		details.put("date", dateOp);
		boolean isDirectory = fileRxd.isDirectory();
		details.put("isDirectory", isDirectory);
		if(!isDirectory){
			String filelen = convertFileLengthToString(fileRxd.length());
			details.put("size", filelen);
			details.put("typeOfItem","file");
		}
		else {
			details.put("typeOfItem","dir");
		}
		details.put("filepath", filepath);
		details.put("type", sdf.format(fileRxd.lastModified()));


		return details;
	}


	/**
	 * Gets the files to upload.
	 *
	 * @param username the username
	 * @param dir the dir
	 * @return the files to upload, or null if the dir is not a server path
	 * @throws Exception the exception
	 */
	public ArrayList<FileElement> getFilesToUpload(String username, String dir) throws Exception {
		// Resolves like getFiles, but repository paths are not listed. Any path not starting with
		// SERVER returns null, except "last", which defers to getFiles.
		if (dir == null) {
			return getRoot(username);
		}

		dir = URLDecoder.decode(dir);

		if (!"/".equals(dir) && !(SERVER + "last").equals(dir)) {
			setLast(username, dir);
		}
		
		ArrayList<FileElement> entries = null;

		if (dir.startsWith(SERVER)) {
			dir = dir.substring(SERVER.length());

			// local file system
			if (dir.isEmpty()) {
				if (File.separatorChar == '/') {
					entries = getEntriesFromFile(new File("/"));
				} else {
					entries = getLocalRoot(username);
				}
			} else if ("/NETWORK".equals(dir)) {
				entries = toplevelNetwork();
			} else if (dir.startsWith("/NETWORK/")) {
				dir = dir.substring("/NETWORK/".length());
				entries = sharedNetworkFolder("\\\\" + dir);
			} else if ("WINDOWS RECENT FILES".equals(dir)) {
				entries = topRecentFiles();
			} else if ("last".equals(dir)) {
				return getFiles(username, last);
			} else {
				if (dir.endsWith(":")) {
					dir += "/";
				}
				File file = new File(dir);
				if (!file.exists()) {
					entries = new ArrayList<FileElement>();
				} else {
					entries = getEntriesFromFile(file);
				}
			}

			for (FileElement elem : entries) {
				elem.dir = "SERVER/" + elem.dir;
			}
		}

		return entries;
	}

	/**
	 * Sets the last.
	 *
	 * @param username the username
	 * @param dir the dir
	 */
	private void setLast(String username, String dir) {
		try {
			Map<String, String> map = new HashMap<String, String>();
			// The in-memory value is set first, so it holds even when the file cannot be read or
			// written.
			last = dir;

			File file = new File(temp.getAbsolutePath());
			if (file.exists()) {
				try {
					BufferedReader in = new BufferedReader(new FileReader(temp.getAbsolutePath()));
					String line = new String();
					while ((line = in.readLine()) != null) {
						String[] parts = line.split(",");
						map.put(parts[0], parts[1]);
					}

					in.close();
				} catch (Exception e) {
				}
				// The whole file is rewritten from a HashMap, so line order is not kept. The
				// constructor reads only the first line, so it may pick up any user's entry.
				map.put(username, last);
				try {
					BufferedWriter out = new BufferedWriter(new FileWriter(
							temp.getAbsolutePath()));
					Iterator<Map.Entry<String, String>> it = map.entrySet()
							.iterator();
					while (it.hasNext()) {
						Map.Entry<String, String> entry = it.next();
						out.write(entry.getKey() + "," + entry.getValue() + "\n");
					}
					out.close();
				} catch (Exception e) {
				}
			} else {
				FileWriter fw = new FileWriter(temp);
				fw.write(username + "," + last + "\n");
				fw.close();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Gets the repository file.
	 *
	 * @param username the username
	 * @param dir the dir
	 * @return the repository file
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private ArrayList<FileElement> getRepositoryFile(String username, String dir) throws IOException {
		ArrayList<FileElement> elems = new ArrayList<FileElement>();

		if (REPOSITORY.equals(dir)) {
			return getRepositoryRoot(username);
		}

		// The path is validated before it is remembered, so a rejected path never reaches
		// last.dat.
		checkRepositoryPath(dir);

		setLast(username, dir);
		
		String repository = dir;
		
		if (repository.startsWith(REPOSITORY)) {
			repository = repository.replaceAll("\\A" + REPOSITORY + "/(.*)", REPOSITORY + "/{localPath}/{username}/$1").replaceAll("\\{localPath\\}",
					Matcher.quoteReplacement(repositoryManager.getLocalPath())).replaceAll("\\{username\\}", Matcher.quoteReplacement(username)).replaceAll("//", "/");
		}

		repository = repository.substring(REPOSITORY_CUSTOM_LENGTH);
		File folder = repositoryManager.getFile(repository);

		FileFilter ff = new IgnoreSystemFilesFilter();
		// listFiles returns null when the folder is not a listable directory; the code then falls
		// back to the user-filtered local listing. Every entry in the first branch is marked as a
		// directory.
		if (folder.listFiles(ff) != null) {
			for (File f : folder.listFiles(ff)) {
				FileElement local = new FileElement();
				local.directory = true;
				local.name = f.getName();
				local.dir = dir + "/" + local.name;
				local.clazz = getClass(f);
				elems.add(local);
			}
		} else {
			
			// "REPOSITORY/HOME..." always lists the user's own home repository.
			if (dir.startsWith(REPOSITORY + "/HOME")) {
				File localFolder = new File(repositoryManager.getMyCurrentHomeRepository(username));
				elems = getEntriesFromFileForUser(localFolder, username);
			} else {
				dir = dir.substring(REPOSITORY_CUSTOM_LENGTH);
				elems = getEntriesFromFileForUser(new File(dir), username);
			}

			for (FileElement elem : elems) {
				elem.dir = REPOSITORY + "/" + elem.dir;
			}
		}
		

		return elems;
	}

	/**
	 * Gets the root.
	 *
	 * @param username the username
	 * @return the root
	 */
	private ArrayList<FileElement> getRoot(String username) {
		ArrayList<FileElement> elems = new ArrayList<FileElement>();
		// Without UTP only REPOSITORY is offered; with it, SERVER comes first, then REPOSITORY.
		if (!LicenseFactory.isUTP()) {
			FileElement repository = new FileElement();
			repository.directory = true;
			repository.dir = REPOSITORY;
			repository.name = REPOSITORY;
			repository.clazz = "directory collapsed";
			elems.add(repository);

			return elems;
		}

		FileElement local = new FileElement();
		local.directory = true;
		local.dir = SERVER;
		local.name = SERVER;
		local.clazz = "directory collapsed";
		elems.add(local);

		FileElement repository = new FileElement();
		repository.directory = true;
		repository.dir = REPOSITORY;
		repository.name = REPOSITORY;
		repository.clazz = "directory collapsed";
		elems.add(repository);

		return elems;
	}

	/**
	 * Gets the repository root.
	 *
	 * @param username the username
	 * @return the repository root
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private ArrayList<FileElement> getRepositoryRoot(String username) throws IOException {
		ArrayList<FileElement> elems = new ArrayList<FileElement>();
		boolean foundHome = false;
		repositoryManager.getMyCurrentHomeRepository(username);

		if (!repositoryManager.getConfigurations().isEmpty()) {

			for (Map.Entry<String, RepositoryController> repo : repositoryManager.getConfigurations().entrySet()) {
				Class<?> repoClass = repositoryManager.getRepositoryController(repo.getKey()).getClass();

				// At most one HOME entry is shown: the configuration keyed by this user whose
				// controller class is exactly HomeRepositoryController.
				if (repoClass.equals(
						HomeRepositoryController.class) && !foundHome && repo.getKey().equals(username)) {
					FileElement fe = new FileElement();
					elems.add(fe);
					fe.directory = true;
					fe.dir = REPOSITORY + "/" +  "HOME";
					fe.name = "HOME";
					foundHome = true;
					fe.clazz = "directory collapsed";
					continue;
				}

				// Any other repository is shown only when its UTP user name matches the user.
				if (!repoClass.equals(HomeRepositoryController.class) && repo.getValue().getUTPUserName().equals(username)) {
					FileElement fe = new FileElement();
					elems.add(fe);
					fe.directory = true;
					fe.dir = REPOSITORY + "/" +  repo.getValue().getRepositoryConfiguration().repositoryName;
					fe.name = repo.getValue().getRepositoryConfiguration().repositoryName;
					fe.clazz = "directory collapsed";
				}	

			}
		}

		return elems;
	}

	/**
	 * Gets the local root.
	 *
	 * @param username the username
	 * @return the local root
	 * @throws Exception the exception
	 */
	private ArrayList<FileElement> getLocalRoot(String username) throws Exception {
		ArrayList<FileElement> elems = new ArrayList<FileElement>();
		for (File f : File.listRoots()) {
			FileElement fe = new FileElement();
			fe.dir = f.getCanonicalPath();
			// A trailing separator is removed, so "C:\" becomes "C:". The root's name is empty, so
			// the name falls back to that dir.
			if (fe.dir.endsWith(File.separator)) {
				fe.dir = fe.dir.substring(0, (fe.dir.length() - 1));
			}
			fe.name = f.getName();
			if ("".equals(fe.name)) {
				fe.name = fe.dir;
			}
			fe.clazz = getClass(f);
			fe.directory = f.isDirectory();
			elems.add(fe);
		}

		// if, for example - "/" , we want to get all the local folders.
		if (elems.size() == 1 && "/".equals(elems.get(0).dir)) {
			return getFiles(username, "/");
		}

		Collections.sort(elems, new CompareFiles());

		// if on windows add the network and recent files entries.
		if (File.separatorChar == '\\') {
			elems.add(0, network());
			elems.add(0, recentFiles());
		}
		return elems;
	}

	/**
	 * Network.
	 *
	 * @return the file element
	 */
	private FileElement network() {
		FileElement fe = new FileElement();
		fe.clazz = "directory collapsed";
		fe.dir = "NETWORK";
		fe.name = "NETWORK";
		fe.directory = true;
		return fe;
	}

	/**
	 * Recent files.
	 *
	 * @return the file element
	 */
	private FileElement recentFiles() {
		FileElement fe = new FileElement();
		fe.clazz = "directory collapsed";
		fe.dir = "WINDOWS RECENT FILES";
		fe.name = "RECENT FILES";
		fe.directory = true;
		return fe;
	}

	/**
	 * Gets the repository name.
	 *
	 * @param path the path
	 * @return the repository name
	 */
	public String getRepositoryName(String path) {
		// "REPOSITORY/repo/a" gives "repo". There must be a segment after the repository name;
		// "REPOSITORY/repo" alone throws.
		String temp = path.substring(REPOSITORY.length() + 1).replace("\\", "/");
		return temp.substring(0, temp.indexOf("/"));
	}

	/**
	 * Checks if is repository path.
	 *
	 * @param path the path
	 * @return true, if is repository path
	 */
	public boolean isRepositoryPath(String path) {
		return path.replace("\\", "/").startsWith(REPOSITORY + "/");
	}

	/**
	 * Commit file.
	 *
	 * @param username the username
	 * @param fileStr the file str
	 */
	public void commitFile(String username, String fileStr) {
		// Paths that are not repository paths are ignored. The repository name is taken from the
		// path before it is resolved.
		if (isRepositoryPath(fileStr)) {
			String repositoryName = getRepositoryName(fileStr);
			fileStr = getFileString(username, fileStr);
			repositoryManager.commit(username, repositoryName, fileStr);
		}
	}

	/**
	 * Gets the last action status.
	 *
	 * @param username the username
	 * @param urlFile the url file
	 * @return the last action status
	 * @throws Exception the exception
	 */
	public JSONObject getLastActionStatus(String username, String urlFile) throws Exception {
		JSONObject jsonReturn = new JSONObject();
		jsonReturn.put("status",true);
		jsonReturn.put("message","");

		if (urlFile.startsWith(REPOSITORY)){
			checkRepositoryPath(urlFile);
			// Unlike getFileString, the result has no REPOSITORY prefix: it is
			// localPath/username/rest.
			String localFile =
					urlFile.replaceAll("\\A" + REPOSITORY + "/(.*)", "{localPath}/{username}/$1").replaceAll("\\{localPath\\}",
							Matcher.quoteReplacement(repositoryManager.getLocalPath())).replaceAll("\\{username\\}", Matcher.quoteReplacement(username)).replaceAll("//", "/");
			String fileString = urlFile.substring(REPOSITORY.length());
			JSONObject response = repositoryManager.getLastActionStatus(localFile);
			// With no status from the manager, the default is returned: status true and an empty
			// message.
			if (response == null)
				return jsonReturn;
			return response;
		}
		
		return jsonReturn;
	}
	
	/**
	 * Rename repository file.
	 *
	 * @param username the username
	 * @param repositoryName the repository name
	 * @param oldFileStr the old file str
	 * @param newFileStr the new file str
	 */
	public void renameRepositoryFile(String username, String repositoryName, String oldFileStr, String newFileStr) {
	    oldFileStr = getFileString(username, oldFileStr);
	    newFileStr = getFileString(username, newFileStr);

		repositoryManager.rename(username, repositoryName, oldFileStr, newFileStr);
	}

	/**
	 * Removes the repository file.
	 *
	 * @param username the username
	 * @param repositoryName the repository name
	 * @param fileStr the file str
	 */
	public void removeRepositoryFile(String username, String repositoryName, String fileStr) {
		fileStr = getFileString(username, fileStr);

		repositoryManager.delete(username, repositoryName, fileStr);
	}

	/**
	 * Gets the repository status.
	 *
	 * @param username the username
	 * @param repositoryName the repository name
	 * @return the repository status
	 * @throws JSONException the JSON exception
	 */
	public JSONObject getRepositoryStatus(String username, String repositoryName) throws JSONException {
		Trio<String,String,Long> response = repositoryManager.getRepositoryStatus(username, repositoryName);

		// A null status is reported as ERROR. A zero time stamp is shown as an empty string.
		if (response == null) {
			JSONObject jsonReturn = new JSONObject();
			jsonReturn.put("status","ERROR");
			jsonReturn.put("stack","Controller is null");
			jsonReturn.put("timeStamp","");
			return jsonReturn;
		}
		JSONObject jsonReturn = new JSONObject();
		jsonReturn.put("status",response.first);
		jsonReturn.put("stack",response.second);
  		jsonReturn.put("timeStamp",response.third != 0 ?  new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(response.third)) : "");
		return jsonReturn;
	}

	/**
	 * Gets the entries from file.
	 *
	 * @param file the file
	 * @return the entries from file
	 */
	private ArrayList<FileElement> getEntriesFromFile(File file) {
		ArrayList<FileElement> elems = new ArrayList<FileElement>();

		if (!file.isDirectory()) {
			return elems;
		}

		FileFilter ff = new IgnoreSystemFilesFilter();
		File[] files = file.listFiles(ff);
		if (files == null) {
			return elems;
		}
		for (File f : files) {
			FileElement fe = new FileElement();
			// Entry dirs use '/' and lose a leading '/', so "SERVER/" + dir has no double slash.
			// For example, "/home/a" becomes "SERVER/home/a", and getFileString maps that back to
			// "/home/a". On Windows, "C:\x" becomes "SERVER/C:/x", which maps back to "C:/x".
			fe.dir = f.getAbsolutePath().replace(File.separator, "/");
			if (fe.dir.startsWith("/")) {
				fe.dir = fe.dir.substring(1);
			}
			fe.name = f.getName();
			fe.clazz = getClass(f);
			fe.directory = f.isDirectory();
			elems.add(fe);
		}

		Collections.sort(elems, new CompareFiles());
		return elems;
	}

	/**
	 * Gets the entries from file for user.
	 *
	 * @param file the file
	 * @param username the username
	 * @return the entries from file for user
	 */
	private ArrayList<FileElement> getEntriesFromFileForUser(File file, String username) {
		ArrayList<FileElement> elems = new ArrayList<FileElement>();

		if (!file.isDirectory()) {
			return elems;
		}

		FileFilter ff = new IgnoreSystemFilesFilter();
		File[] files = file.listFiles(ff);
		if (files == null) {
			return elems;
		}
		for (File f : files) {
			FileElement fe = new FileElement();
			fe.dir = f.getAbsolutePath().replace(File.separator, "/");
			if (fe.dir.startsWith("/")) {
				fe.dir = fe.dir.substring(1);
			}
			fe.name = f.getName();
			fe.clazz = getClass(f);
			fe.directory = f.isDirectory();
			
			String dirUsername; 
			 
			// Takes the first path segment after the local repository path as the owning user.
			// With a local path of "/repo", the entry dir "repo/alice/x" (leading '/' already
			// stripped) gives "alice/x" and then "alice". On other systems one more character is
			// skipped, matching REPOSITORY_CUSTOM_LENGTH.
			if (OS.toLowerCase().contains("linux") || OS.toLowerCase().contains("mac") ) {
				dirUsername = fe.dir.substring(repositoryManager.getLocalPath().length());
			} else {
				dirUsername = fe.dir.substring(repositoryManager.getLocalPath().length() + 1);
			}
			if (dirUsername.contains("/")) {
				int ind = dirUsername.indexOf('/');
				dirUsername = dirUsername.substring(0, ind);
			}
			
			// replaceAll reads the home repository path as a regular expression, so characters
			// such as '.' or '\' in it are treated as regex syntax, not literal text.
			fe.dir = fe.dir.replaceAll(getRepositoryManager().getMyCurrentHomeRepository(username),"");
			
			// Only entries that sit under this user's own folder are returned; every other user's
			// folder is dropped.
			if(dirUsername.equals(username)){
				elems.add(fe);
			}
		}

		Collections.sort(elems, new CompareFiles());
		return elems;
	}

	/**
	 * Gets the class.
	 *
	 * @param f the f
	 * @return the class
	 */
	private String getClass(File f) {
		if (f.isDirectory()) {
			return "directory collapsed";
		}
		// No dot means the whole name is used, so "Makefile" gives "ext_Makefile". The case of the
		// extension is kept.
		String ext = f.getName();
		int index = ext.lastIndexOf(".");
		ext = ext.substring(index + 1);
		return "ext_" + ext;
	}
}

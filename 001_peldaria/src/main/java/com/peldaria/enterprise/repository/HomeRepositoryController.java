/*
 * Serves a user's local HOME folder, which has no remote behind it. configure fixes the folder and
 * sets the status to CONFIGURE; update creates the folder and records WORKING or FAILING. The file
 * actions change nothing on disk: they only check whether the explorer's change is already there
 * and store the outcome for getLastActionStatus, which is null until the first action.
 */
package com.peldaria.enterprise.repository;

import com.peldaria.enterprise.util.Pair;
import com.peldaria.enterprise.util.Trio;

import java.io.File;
import java.util.ArrayList;

/**
 * A user's HOME in the explorer: a local folder (theFolder/UTPUsername/HOME) with no remote. The
 * files stay where the explorer saves them; the actions report whether the change is there.
 */
public class HomeRepositoryController implements RepositoryController {
	private File folder;
	private RepositoryConfiguration config;
	private String uniqueNameRepository;
	private String UTPUsername;
	private Trio<String, String, Long> lastStatus;
	/**
	 * Stays 0 until the first successful update; a FAILING status keeps the previous good time.
	 */
	private Long lastOkTimeStamp = 0L;
	private Pair<Boolean, String> lastActionStatus;

	@Override
	public void configure(String theFolder, RepositoryConfiguration theConfig) throws Exception {
		config = theConfig;
		// With repositoryName HOME this is theFolder/user/HOME.
		folder = new File(theFolder + File.separator + theConfig.UTPUsername + File.separator + theConfig.repositoryName);
		setUTPUserName(theConfig.UTPUsername);
		lastStatus = new Trio<String, String, Long>("CONFIGURE", "", lastOkTimeStamp);
	}

	@Override
	public void update() throws Exception {
		// mkdirs returns false for a folder that already exists, so isDirectory must be checked
		// first.
		if (folder.isDirectory() || folder.mkdirs()) {
			lastOkTimeStamp = System.currentTimeMillis();
			lastStatus = new Trio<String, String, Long>("WORKING", "", lastOkTimeStamp);
		} else {
			lastStatus = new Trio<String, String, Long>("FAILING", "Cannot create " + folder.getAbsolutePath(), lastOkTimeStamp);
		}
	}

	@Override
	public void addFile(File path) throws Exception {
		// Success only means the file is on disk.
		if (path.exists())
			lastActionStatus = new Pair<Boolean, String>(true, path.getAbsolutePath());
		else
			lastActionStatus = new Pair<Boolean, String>(false, "File not found: " + path.getAbsolutePath());
	}

	@Override
	public void removeFile(File path) throws Exception {
		// A removal counts as done when the file is already gone; a file still present is reported
		// as an error.
		if (!path.exists())
			lastActionStatus = new Pair<Boolean, String>(true, path.getAbsolutePath());
		else
			lastActionStatus = new Pair<Boolean, String>(false, "Error removing: " + path.getAbsolutePath());
	}

	@Override
	public void renameFile(File oldfile, File newfile) throws Exception {
		// Succeeds only when the old name is gone and the new one exists.
		if (!oldfile.exists() && newfile.exists())
			lastActionStatus = new Pair<Boolean, String>(true, newfile.getAbsolutePath());
		else
			lastActionStatus = new Pair<Boolean, String>(false, "Error renaming " + oldfile.getName() + " to " + newfile.getName());
	}

	@Override
	public void setUniqueName(String uniqueName) {
		uniqueNameRepository = uniqueName;
	}

	@Override
	public String getUniqueName() {
		return uniqueNameRepository;
	}

	@Override
	public void setUTPUserName(String userName) {
		this.UTPUsername = userName;
	}

	@Override
	public String getUTPUserName() {
		return UTPUsername;
	}

	@Override
	public RepositoryConfiguration getRepositoryConfiguration() {
		return config;
	}

	@Override
	public Trio<String, String, Long> getLastStatus() {
		return lastStatus;
	}

	/**
	 * A HOME has no remote and no credentials.
	 */
	@Override
	public Boolean validateCredentials(String theFolder, RepositoryConfiguration theConfig) {
		// Returns true whatever is passed.
		return true;
	}

	@Override
	public Pair<Boolean, String> getLastActionStatus() {
		return lastActionStatus;
	}

	/**
	 * A local folder has no branches.
	 */
	@Override
	public ArrayList<String> getBranches() throws Exception {
		// A new empty list on each call.
		return new ArrayList<String>();
	}
}

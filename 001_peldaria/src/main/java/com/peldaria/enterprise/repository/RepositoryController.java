package com.peldaria.enterprise.repository;

import com.peldaria.enterprise.util.Pair;
import com.peldaria.enterprise.util.Trio;

import java.io.File;
import java.util.ArrayList;

/**
 * One repository's local working copy, kept in step with its remote.
 */
public interface RepositoryController {

	/**
	 * Sets the repository up; its working copy is theFolder/UTPUsername/repositoryName.
	 */
	void configure(String theFolder, RepositoryConfiguration theConfig) throws Exception;

	/**
	 * Creates the working copy (clone or checkout) or brings it up to date.
	 */
	void update() throws Exception;

	/**
	 * Commits a new or changed file of the working copy to the remote.
	 */
	void addFile(File path) throws Exception;

	/**
	 * Commits the removal of a file.
	 */
	void removeFile(File path) throws Exception;

	/**
	 * Commits a rename.
	 */
	void renameFile(File oldfile, File newfile) throws Exception;

	/**
	 * RepositoryManager sets it to its map key: "UTPUsername/repositoryName", or the user name for
	 * HOME.
	 */
	void setUniqueName(String uniqueName);

	String getUniqueName();

	void setUTPUserName(String userName);

	String getUTPUserName();

	RepositoryConfiguration getRepositoryConfiguration();

	/**
	 * Status of the last update: state (e.g. WORKING, FAILING), details or progress, and the time of
	 * the last good update.
	 */
	Trio<String, String, Long> getLastStatus();

	/**
	 * RepositoryManager calls this on a fresh controller that was never configured, so it must not
	 * rely on configure().
	 */
	Boolean validateCredentials(String theFolder, RepositoryConfiguration theConfig);

	/**
	 * Outcome of the last commit, removal or rename: success, and the file or the error.
	 */
	Pair<Boolean, String> getLastActionStatus();

	/**
	 * An empty list when there are no branches.
	 */
	ArrayList<String> getBranches() throws Exception;
}

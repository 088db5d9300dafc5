package com.peldaria.enterprise.repository;

/**
 * A user's repository, as the settings keep it (TMSet keys): repositoryName (reponame), UTPUsername
 * (repoutpusername, the explorer user it belongs to), username (repousername), password
 * (repouserpassword, also the passphrase of the ssh key), url (repolocation), authType
 * (repoauthtype: "password" or "ssh"), ssh (repossh, the private key), type (repotype: "git" or
 * "svn") and branch (repobranch).
 */
public class RepositoryConfiguration {
	public String repositoryName;
	/**
	 * The first part of the working copy path, and of the manager's key.
	 */
	public String UTPUsername;
	public String username;
	public String password;
	public String url;
	public String authType;
	public String ssh;
	public String type;
	public String branch;
	public String accountName;
}

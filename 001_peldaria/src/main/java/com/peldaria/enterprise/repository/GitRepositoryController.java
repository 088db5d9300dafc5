/*
 * Keeps a local clone of one remote Git repository in sync through JGit and pushes single-file
 * changes back, authenticating with either an SSH key or a username and password. configure must
 * run first: it sets the clone folder and builds the credential objects that every later clone,
 * pull and push uses. update clones or pulls and records its progress and outcome in lastStatus,
 * which callers poll through getLastStatus. addFile, removeFile and renameFile refuse to work
 * while that status contains FAILING, and they report through lastActionStatus.
 */
package com.peldaria.enterprise.repository;

import com.peldaria.enterprise.util.Pair;
import com.peldaria.enterprise.util.Trio;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.jgit.api.CloneCommand;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.ListBranchCommand;
import org.eclipse.jgit.api.LsRemoteCommand;
import org.eclipse.jgit.api.PullCommand;
import org.eclipse.jgit.api.PullResult;
import org.eclipse.jgit.api.ResetCommand;
import org.eclipse.jgit.api.TransportConfigCallback;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.api.errors.InvalidConfigurationException;
import org.eclipse.jgit.api.errors.NoHeadException;
import org.eclipse.jgit.api.errors.TransportException;
import org.eclipse.jgit.internal.storage.file.FileRepository;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.TextProgressMonitor;
import org.eclipse.jgit.transport.JschConfigSessionFactory;
import org.eclipse.jgit.transport.OpenSshConfig;
import org.eclipse.jgit.transport.PushResult;
import org.eclipse.jgit.transport.SshSessionFactory;
import org.eclipse.jgit.transport.SshTransport;
import org.eclipse.jgit.transport.Transport;
import org.eclipse.jgit.transport.UsernamePasswordCredentialsProvider;
import org.eclipse.jgit.util.FS;

public class GitRepositoryController implements RepositoryController {
	/**
	 * Base folder joined with the UTP user name; the clone itself lives in a subfolder named after
	 * config.repositoryName.
	 */
	private String folder;
	private RepositoryConfiguration config;
	private UsernamePasswordCredentialsProvider upcp;
	/**
	 * True when authType is ssh in any letter case; selects tcc instead of upcp for every remote
	 * call.
	 */
	private boolean ssh;
	private TransportConfigCallback tcc;
	private String uniqueNameRepository;
	private String UTPUsername;
	/**
	 * State name, detail text (stack trace or progress) and time of the last successful update;
	 * main's watcher thread reads it while update runs.
	 */
	private Trio<String, String, Long> lastStatus;
	/**
	 * Zero until the first successful update, then carried into every later status so a failure
	 * still shows the last good time.
	 */
	private Long lastOkTimeStamp = 0L;
	/**
	 * Outcome of the last add, remove or rename: true with the file path, or false with an error
	 * message.
	 */
	private Pair<Boolean, String> lastActionStatus;
	/**
	 * Prefix of remote-tracking ref names: joined with the branch to find the push's tracking
	 * update, and stripped from names in getBranches.
	 */
	private static final String initialRemote = "refs/remotes/origin/";
	/**
	 * Non-null only while update runs; the clone progress monitor writes into it and getLastStatus
	 * reads it.
	 */
	private StringWriter writerProgress = null;
	/**
	 * An exception here does not propagate; it leaves lastStatus as FAILING with the stack trace,
	 * which blocks later add, remove and rename calls.
	 */
	@Override
	public void configure(String theFolder, RepositoryConfiguration theConfig) throws Exception {
		try {
			config = theConfig;
			lastStatus = new Trio<String, String, Long>("CONFIGURE", "", lastOkTimeStamp);
			// Example: folder abc and UTP user name peldaria give abc plus separator plus
			// peldaria, so each UTP user gets a separate clone folder.
			folder = theFolder+ File.separator+theConfig.UTPUsername;
			ssh = "ssh".equals(config.authType.toLowerCase());
			setUTPUserName(theConfig.UTPUsername);
			if (ssh) {
				// setup ssh file handler
				final File sshFile = Files.createTempFile("ssh", "ssh").toFile();
				sshFile.deleteOnExit();
				FileOutputStream fos = new FileOutputStream(sshFile);
				fos.write(config.ssh.getBytes());
				fos.close();
				final SshSessionFactory sshSessionFactory = new JschConfigSessionFactory() {
					public void configure(OpenSshConfig.Host host, Session session) {
					}

					protected JSch createDefaultJSch(FS fs) throws JSchException {
						JSch defaultJSch = super.createDefaultJSch(fs);
						try {
							// config.password serves as the key passphrase; an IOException from
							// resolving the path is only printed, and JSch is then returned
							// without this identity.
							defaultJSch.addIdentity(sshFile.getCanonicalPath(), GitRepositoryController.this.config.password);
						} catch (IOException ex) {
							ex.printStackTrace();
						}
						return defaultJSch;
					}
				};
				tcc = new TransportConfigCallback() {
					public void configure(Transport transport) {
						// Precondition: config.url must use an SSH transport, since any other
						// transport fails this cast.
						SshTransport sshTransport = (SshTransport) transport;
						sshTransport.setSshSessionFactory(sshSessionFactory);
					}
				};
			} else {
				upcp = new UsernamePasswordCredentialsProvider(config.username, config.password);
			}
			lastStatus = new Trio<String, String, Long>("END CONFIGURE", "", lastOkTimeStamp);
		} catch (Exception e) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			lastStatus = new Trio<String, String, Long>("FAILING", sw.toString(), lastOkTimeStamp);
			System.out.println("setting as " + lastStatus.first + " || " + config.repositoryName + " || configure");
			System.out.println("Exception: " + e.getMessage());
		}
	}

	/**
	 * Runs updateShh or updatePassword; on success it stamps lastOkTimeStamp and sets WORKING, and
	 * any failure becomes FAILING with the stack trace instead of propagating.
	 */
	@Override
	public void update() throws Exception {
		// A fresh writer each run makes the progress text start empty; it is set to null on every
		// exit path so that old progress stops overwriting the status detail.
		writerProgress = new StringWriter();
		lastStatus = new Trio<String, String, Long>("INIT WORKING", "", lastOkTimeStamp);
		try {
			if (ssh) {
				updateShh();
			} else {
				updatePassword();
			}
			writerProgress = null;
			lastOkTimeStamp = System.currentTimeMillis();
			lastStatus = new Trio<String, String, Long>("WORKING", "", lastOkTimeStamp);
		} catch (InvalidConfigurationException | NoHeadException | TransportException e) {
			writerProgress = null;
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			lastStatus = new Trio<String, String, Long>("FAILING", sw.toString(), lastOkTimeStamp);
			System.out.println("setting as " + lastStatus.first + " || " + config.repositoryName + " || update");
			System.out.println("Invalid configuration found. Possible corrupt folder, recreating "+config.repositoryName+ ".");
			String workingFolderS = folder + File.separator + config.repositoryName;
			try {
				// Deletes the folder, waits a second, and deletes again if the folder still
				// exists.
				Thread.yield();
				FileUtils.deleteDirectory(new File(workingFolderS));
				Thread.sleep(1000L);
				Thread.yield();
				File currentDirectory = new File(workingFolderS);
				if(currentDirectory.exists())
					FileUtils.deleteDirectory(new File(workingFolderS));	
			} catch (Exception ex) {
				// Appends the delete error to the detail text and keeps the FAILING state.
				lastStatus.second += " DELETING DIRECTORY: " + ex.getMessage();
			}
		} catch (Exception e) {
			writerProgress = null;
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			lastStatus = new Trio<String, String, Long>("FAILING", sw.toString(), lastOkTimeStamp);
			// Recognizes the JGit message for a remote that does not advertise master, as with an
			// empty repository; it only logs this, and the status stays FAILING.
			if(e.getMessage() != null && e.getMessage().contains("Remote origin did not advertise Ref for branch master. This Ref may not exist in the remote or may be hidden by permission settings."))
				System.out.println("Repository has 0 commits.");
		}

	}
	/**
	 * The first call clones config.branch and runs gc; later calls hard-reset, remove untracked
	 * files and directories, then pull, so local edits are always discarded.
	 */
	public void updateShh() throws Exception {
		String workingFolderS = folder + File.separator + config.repositoryName;
		File workingFolder = new File(workingFolderS);
		if (!workingFolder.exists()) {
			// clone
			lastStatus = new Trio<String, String, Long>("CLONING", "", lastOkTimeStamp);
			CloneCommand cc = Git.cloneRepository().setProgressMonitor(new TextProgressMonitor(writerProgress)).setDirectory(new File(workingFolderS)).setURI(config.url)
					.setTransportConfigCallback(tcc);
			// call returns an open Git handle; closing it at once releases the repository before
			// garbageCollect reopens it.
			cc.setBranch(config.branch).call().close();
			garbageCollect(workingFolderS);
		} else {
			// update
			Git git = Git.open(new File(workingFolderS));
			try {
				// discard local changes before pulling
				git.reset().setMode(ResetCommand.ResetType.HARD).call();
				// remove any new files
				git.clean().setCleanDirectories(true).call();
				// Unlike updatePassword, this path runs gc only after a fresh clone and never
				// after a pull.
				git.pull().setTransportConfigCallback(tcc).call();
			} finally {
				git.close();
			}
		}
	}
 /**
  * A gc failure is printed and ignored so it cannot fail the update, while failing to open the
  * repository still throws IOException.
  */
 private void garbageCollect(String workingFolderS) throws IOException {
	 System.out.println("garbageCollect");
	  Git git = Git.open(new File(workingFolderS));
	  try{
		  git.gc().call();
	  }catch(Exception e){
		  e.printStackTrace();
	  }finally{
		  git.close();
	  }
	
}
	/**
	 * Same clone, or reset-and-pull, flow as updateShh but with username and password credentials;
	 * it also runs gc after any pull whose merge head differs from ORIG_HEAD.
	 */
	public void updatePassword() throws Exception {
		String workingFolderS = folder + File.separator + config.repositoryName;
		File workingFolder = new File(workingFolderS);
		if (!workingFolder.exists()) {
			// clone
			lastStatus = new Trio<String, String, Long>("CLONING", "", lastOkTimeStamp);
			CloneCommand cc = Git.cloneRepository().setProgressMonitor(new TextProgressMonitor(writerProgress)).setDirectory(workingFolder).setURI(config.url).setCredentialsProvider(upcp);
		
			cc.setBranch(config.branch).call().close();
			garbageCollect(workingFolderS);
		} else {
			// update
			Git git = Git.open(new File(workingFolderS));
			try {
				// ORIG_HEAD can be absent; null then never equals the new head's name, so gc runs.
				String oldObjectId = git.getRepository().readOrigHead() !=null?git.getRepository().readOrigHead().getName():null;
				// discard local changes before pulling
				git.reset().setMode(ResetCommand.ResetType.HARD).call();
				// remove any new files
				git.clean().setCleanDirectories(true).call();
				
				PullCommand pc = git.pull().setCredentialsProvider(upcp);
				PullResult pr = pc.call();
				// Example: an ORIG_HEAD and a new head with the same id skip gc; any other new
				// head triggers it.
				if(!pr.getMergeResult().getNewHead().getName().equals(oldObjectId)){
					garbageCollect(workingFolderS);
				}
			} finally {
				git.close();
			}
		}
	}

	/**
	 * Stages, commits and pushes one file inside the clone, and records the outcome in
	 * lastActionStatus. It throws when the status is FAILING or when the push's tracking update
	 * has no result.
	 */
	@Override
	public void addFile(File path) throws Exception {
		if (lastStatus.first.contains("FAILING")==false) {
			// Preset to failure so that an exception from any step below leaves a failure status
			// behind.
			lastActionStatus = new Pair<Boolean, String>(false,"Error pushing file: " + path.getAbsolutePath());

			String workingFolderS = (folder + File.separator + config.repositoryName).replace("\\","/");
			// Canonical clone path length plus one for the separator. Example: clone /r/x and file
			// /r/x/a/b.txt leave a/b.txt.
			int pathSize = new File(workingFolderS).getCanonicalPath().length()+1;
			// Precondition: path must lie inside the clone. Backslashes are converted because Git
			// file patterns use forward slashes.
			String filePattern = path.getCanonicalPath().substring(pathSize).replace("\\","/");
			FileRepository localRepo = new FileRepository(workingFolderS + "/.git");
			Git git = new Git(localRepo);
			// setUpdate(false) stages new untracked files as well as changes to tracked ones.
			git.add().setUpdate(false).addFilepattern(filePattern).call();
			git.commit().setMessage("Peldaria commit - add " + filePattern).call();
			PushResult result;
			if (ssh) {
				// Only the first PushResult returned is inspected.
				result = git.push().setTransportConfigCallback(tcc).call().iterator().next();
			} else {
				result = git.push().setCredentialsProvider(upcp).call().iterator().next();
			}
			localRepo.close();
			git.close();
			
			// The tracking ref for config.branch, such as refs/remotes/origin/master, must carry a
			// result; a null result counts as a failed push.
			if(result.getTrackingRefUpdate(initialRemote+config.branch).getResult() == null)
			{
				lastActionStatus = new Pair<Boolean, String>(false,"Error pushing file: " + path.getAbsolutePath());
				throw new Exception("Error pushing file: " + path.getAbsolutePath());
			}
			else
				lastActionStatus = new Pair<Boolean, String>(true,path.getAbsolutePath());
		} else {
			System.out.println("ignoring repo: " + config.repositoryName);
			lastActionStatus = new Pair<Boolean, String>(false,"Repository status FAILING (check configuration)");
			throw new Exception("Repository status FAILING (check configuration)");
		}

	}

	@Override
	public void removeFile(File path) throws Exception {
		if (lastStatus.first.contains("FAILING")==false) {
			try{
				String workingFolderS = (folder + File.separator + config.repositoryName).replace("\\","/");
				int pathSize = new File(workingFolderS).getCanonicalPath().length()+1;
				String filePattern = path.getCanonicalPath().substring(pathSize).replace("\\","/");
				FileRepository localRepo = new FileRepository(workingFolderS + "/.git");
				Git git = new Git(localRepo);
				// JGit's rm stages the removal and by default also deletes the file from the
				// working tree.
				git.rm().addFilepattern(filePattern).call();
				git.commit().setMessage("Peldaria commit - remove " + filePattern).call();
				PushResult result;
				if (ssh) {
					result = git.push().setTransportConfigCallback(tcc).call().iterator().next();
				} else {
					result = git.push().setCredentialsProvider(upcp).call().iterator().next();
				}
				localRepo.close();
				git.close();
				
				if(result.getTrackingRefUpdate(initialRemote+config.branch).getResult() == null)
					lastActionStatus = new Pair<Boolean, String>(false,"Error removing: "+ path.getAbsolutePath());
				else
					lastActionStatus = new Pair<Boolean, String>(true,path.getAbsolutePath());
			}catch(Exception e){
				e.printStackTrace();
				lastActionStatus = new Pair<Boolean, String>(false,"Error removing: "+ path.getAbsolutePath());
			}
		} else {
			System.out.println("ignoring repo: " + config.repositoryName);
			lastActionStatus = new Pair<Boolean, String>(false,"Current repo's status: FAILING");
		}
	}

	@Override
	public void renameFile(File oldfile, File newfile) throws Exception {
		if (lastStatus.first.contains("FAILING")==false) {
			try{
				String workingFolderS = (folder + File.separator + config.repositoryName).replace("\\","/");
				// Same canonical clone path as in the other methods, so both relative paths are
				// cut at the same point; both files must be inside the clone.
				int pathSize = new File(workingFolderS).getCanonicalFile().toString().length()+1;
				String oldfilePattern = oldfile.getCanonicalPath().substring(pathSize).replace("\\","/");
				String newfilePattern = newfile.getCanonicalPath().substring(pathSize).replace("\\","/");
				System.out.println("git rename: {"+oldfilePattern+"} to: {"+newfilePattern+"}");
				FileRepository localRepo = new FileRepository(workingFolderS + "/.git");
				Git git = new Git(localRepo);
				git.rm().addFilepattern(oldfilePattern).call();
				git.add().addFilepattern(newfilePattern).call();
				git.commit().setMessage("Peldaria commit - rename " + oldfilePattern + " to " + newfilePattern).call();
				PushResult result;
				if (ssh) {
					result = git.push().setTransportConfigCallback(tcc).call().iterator().next();
				} else {
					result = git.push().setCredentialsProvider(upcp).call().iterator().next();
				}
				localRepo.close();
				git.close();
				if(result.getTrackingRefUpdate(initialRemote+config.branch).getResult() == null)
					lastActionStatus = new Pair<Boolean, String>(false,"Repo error renaming "+oldfile.getName()+" to "+newfile.getName());
				else
					lastActionStatus = new Pair<Boolean, String>(true,newfile.getAbsolutePath());
			}catch(Exception e){
				e.printStackTrace();
				lastActionStatus = new Pair<Boolean, String>(false,"Repo error renaming "+oldfile.getName()+" to "+newfile.getName());
			}
		} else {
			System.out.println("ignoring repo: " + config.repositoryName);
			lastActionStatus = new Pair<Boolean, String>(false,"Current repo's status: FAILING");
		}
	}

	static boolean once = false;

	/**
	 * Manual run: configures a password-based controller, starts a thread that prints the status
	 * detail every five seconds, updates, checks credentials, then updates again.
	 */
	public static void main(String[] args) throws Exception {
		for (int i = 0; i < 1; i++) {
			System.out.println("PROcessing");
			final GitRepositoryController g = new GitRepositoryController();
			RepositoryConfiguration rc = new RepositoryConfiguration();
			rc.authType = "password";
			rc.UTPUsername = "peldaria";
			rc.password = "YourPasswordHere";
			rc.type = "git";
			rc.url = "https://gitlab.com/something/repo.git";
			rc.username = "yourusername";
			rc.accountName = "peldaria";
			rc.branch = "master";
			rc.repositoryName = "usingUTP";

			g.configure("abc", rc);
			// The loop never ends on its own, and a thread started this way is not a daemon, so it
			// keeps the JVM running after main returns.
			new Thread() {
				@Override
				public void run() {
					try {
						do {
							System.out.println("progressMonitor: "+g.getLastStatus().second);
							Thread.sleep(5000);
						} while (true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
			g.update();
			if(g.validateCredentials("repositories", rc)){
				System.out.println("VALID");
			}else{
				System.out.println("INVALID");
			}
			// The second update finds the existing clone and takes the reset-and-pull path.
			g.update();
			System.out.println("Done");

		}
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
		return this.UTPUsername;
	}

	@Override
	public RepositoryConfiguration getRepositoryConfiguration() {
		return config;
	}

	/**
	 * While an update runs, rebuilds the detail text from the progress output, whose updates are
	 * separated by carriage returns. Newlines are dropped and the pieces are split and reversed so
	 * the newest comes first: "a\rb\rc" becomes c, b, a joined with CRLF.
	 */
	@Override
	public Trio<String, String, Long> getLastStatus() {
		if (writerProgress != null) {
			String[] lines = writerProgress.toString().replaceAll("\n", "").split("\r");
			ArrayUtils.reverse(lines);
			// Changes the shared lastStatus in place, so a caller holding the returned object sees
			// later changes.
			lastStatus.second = StringUtils.join(lines, "\r\n");
		}
		return lastStatus;
	}
	/**
	 * Checks only whether the given configuration can list the remote's refs; it uses no instance
	 * state, and theFolder is ignored. Any exception, a null authType included, yields false.
	 */
	@Override
	public Boolean validateCredentials(final String theFolder, final RepositoryConfiguration theConfig) {
		try {
			final Boolean sshLocal = "ssh".equals(theConfig.authType.toLowerCase());
			if (sshLocal) {
				return validateCredentialsSsh(theConfig);
			}else{
				return validateCredentialsPassword(theConfig);
			}
		} catch (Exception e) {
			return false;
		}
	}
	/**
	 * Only GitAPIException returns false here; other runtime exceptions reach validateCredentials,
	 * which also returns false.
	 */
	private Boolean validateCredentialsPassword(final RepositoryConfiguration theConfig){
		try{
			Git.lsRemoteRepository()
			.setRemote(theConfig.url)
			.setCredentialsProvider(
					new UsernamePasswordCredentialsProvider(theConfig.username, theConfig.password)).call();
		}catch(GitAPIException e){
			return false;
		}
		return true;
	}
	private Boolean validateCredentialsSsh(final RepositoryConfiguration theConfig){
		try {
			// Builds its own temp key file and session factory, as configure does, so validation
			// does not depend on configure having run.
			final File sshFile = Files.createTempFile("ssh", "ssh").toFile();
			sshFile.deleteOnExit();
			FileOutputStream fos = new FileOutputStream(sshFile);
			fos.write(theConfig.ssh.getBytes());
			fos.close();
			final SshSessionFactory sshSessionFactory = new JschConfigSessionFactory() {
				public void configure(OpenSshConfig.Host host, Session session) {
				}
				protected JSch createDefaultJSch(FS fs) throws JSchException {
					JSch defaultJSch = super.createDefaultJSch(fs);					
					defaultJSch.addIdentity(sshFile.getAbsolutePath(), theConfig.password);
					return defaultJSch;
				}
			};
			LsRemoteCommand theCommand = Git.lsRemoteRepository()
			.setRemote(theConfig.url)
			.setTransportConfigCallback(
					new TransportConfigCallback() {
						public void configure(Transport transport) {
							SshTransport sshTransport = (SshTransport) transport;
							sshTransport.setSshSessionFactory(sshSessionFactory);
						}
					});
			// A successful ls-remote shows that the URL is reachable and the credentials are
			// accepted.
			theCommand.call();
			return true;
		} catch (IOException e) {			
			e.printStackTrace();
			return false;
		}catch(GitAPIException e){
			
			e.printStackTrace();			
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public Pair<Boolean, String> getLastActionStatus() {
		return lastActionStatus;
	}

	/**
	 * Returns the clone's remote-tracking branches as bare names, for example
	 * refs/remotes/origin/dev becomes dev, sorted in String order. The clone must already exist,
	 * or Git.open throws.
	 */
	@Override
	public ArrayList<String> getBranches() throws Exception {
		ArrayList<String> branches = new ArrayList<String>();
		String workingFolderS = folder + File.separator + config.repositoryName;
		Git git = Git.open(new File(workingFolderS));
		List<Ref> remoteBranches = git.branchList().setListMode(ListBranchCommand.ListMode.REMOTE).call();
		git.close();
		for (Ref remoteBranche : remoteBranches) {
			branches.add(remoteBranche.getName().replace(initialRemote, ""));
		}
		Collections.sort(branches);
		return branches;
	}

}

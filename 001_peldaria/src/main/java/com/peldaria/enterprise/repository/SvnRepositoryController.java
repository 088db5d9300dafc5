/*
 * Keeps a local Subversion working copy in step with one remote repository, using SVNKit's wc2
 * operations, and pushes single-file changes back to it. configure must run first: it sets the
 * working-copy folder from the base folder, the user name and the repository name, gives the
 * shared operation factory basic credentials and parses the repository URL. update either checks
 * out into a missing or empty folder or runs cleanup and then update on the existing copy, and
 * records the result in lastStatus. addFile, removeFile and renameFile each schedule their change,
 * commit it and record the outcome in lastActionStatus. Errors raised inside these operations are
 * caught and stored rather than thrown, and each operation disposes of the factory in its finally
 * block.
 */
package com.peldaria.enterprise.repository;

import com.peldaria.enterprise.util.Pair;
import com.peldaria.enterprise.util.Trio;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;

import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.auth.BasicAuthenticationManager;
import org.tmatesoft.svn.core.wc2.SvnCheckout;
import org.tmatesoft.svn.core.wc2.SvnCleanup;
import org.tmatesoft.svn.core.wc2.SvnCommit;
import org.tmatesoft.svn.core.wc2.SvnGetInfo;
import org.tmatesoft.svn.core.wc2.SvnInfo;
import org.tmatesoft.svn.core.wc2.SvnOperationFactory;
import org.tmatesoft.svn.core.wc2.SvnScheduleForAddition;
import org.tmatesoft.svn.core.wc2.SvnScheduleForRemoval;
import org.tmatesoft.svn.core.wc2.SvnTarget;
import org.tmatesoft.svn.core.wc2.SvnUpdate;

public  class SvnRepositoryController implements RepositoryController {

	/**
	 * Base folder joined with the user name; the working copy sits one level below it.
	 */
	private String folder;

	private RepositoryConfiguration config;
	private SvnOperationFactory svnOperationFactory;

	/**
	 * Root of the working copy, folder plus repository name; this is the target of checkout,
	 * cleanup and update.
	 */
	private File projectFile;

	private SVNURL url;

	private String uniqueNameRepository;

	private String UTPUsername;

	/**
	 * State label (CONFIGURE, WORKING or FAILING), stack-trace text when failing, and the time of
	 * the last success.
	 */
	private Trio<String, String, Long> lastStatus;

	/**
	 * Epoch milliseconds of the last successful checkout or update; it starts at 0, so a failure
	 * before any success reports 0.
	 */
	private Long lastOkTimeStamp = 0L;

	/**
	 * Outcome of the last add, remove or rename: a success flag with the file path, or false with
	 * an error message; null until one of those runs.
	 */
	private Pair<Boolean, String> lastActionStatus;

	public SvnRepositoryController() {
		// One factory is created here and reused by every later operation; its credentials are set
		// only in configure.
		svnOperationFactory=new SvnOperationFactory();
	}
	
	
	@Override
	public void configure(String theFolder, RepositoryConfiguration theConfig) throws Exception {
		try {
			config = theConfig;
			// The status reads CONFIGURE until a checkout or update succeeds or fails, because
			// only checkOut and updateAux set WORKING.
			lastStatus = new Trio<String, String, Long>("CONFIGURE", "", lastOkTimeStamp);
			System.out.println("setting as " + lastStatus.first + " || " + config.repositoryName + " || configure");

			// Example: base "/data", user "u1" and repository "proj" give folder "/data/u1" and
			// projectFile "/data/u1/proj".
			folder = theFolder + File.separator + theConfig.UTPUsername;
			setUTPUserName(theConfig.UTPUsername);
			projectFile = new File(folder + File.separator + config.repositoryName);

			svnOperationFactory.setAuthenticationManager(new BasicAuthenticationManager(config.username,config.password));
			// parseURIEncoded expects an already percent-encoded URL; a malformed one throws and
			// lands in the catch below as FAILING.
			url = SVNURL.parseURIEncoded(config.url);

		} catch (Exception e) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			// The full stack trace becomes the status detail, and the previous success time is
			// kept so callers can see how stale the copy is.
			lastStatus = new Trio<String, String, Long>("FAILING", sw.toString(), lastOkTimeStamp);
			System.out.println("setting as " + lastStatus.first + " || " + config.repositoryName + " || configure");
			System.out.println("Exception: " + e.getMessage());
		}

	}

	@Override
	public void update() throws Exception {
		// A missing folder, or one with no entries, needs a fresh checkout; any other folder is
		// treated as an existing working copy.
		if(!projectFile.exists() || projectFile.list().length == 0) {
			// empty project
			checkOut();
		}else{
			updateAux();
		}
	}
	
	private void checkOut() throws Exception{
		try {
			SvnCheckout checkout = svnOperationFactory.createCheckout();
			checkout.setSingleTarget(SvnTarget.fromFile(projectFile));
			checkout.setSource(SvnTarget.fromURL(url));
			checkout.run();
			// The timestamp advances only after run returns, so a failed checkout leaves the
			// previous success time in place.
			lastOkTimeStamp = System.currentTimeMillis();
			lastStatus = new Trio<String, String, Long>("WORKING", "", lastOkTimeStamp);
		} catch (Exception e) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			lastStatus = new Trio<String, String, Long>("FAILING", sw.toString(), lastOkTimeStamp);
			System.out.println("setting as " + lastStatus.first + " || " + config.repositoryName + " || checkOut");
			return;
		} finally {
			// Runs on both the success path and the failure path, before the factory is reused by
			// later calls.
			svnOperationFactory.dispose();
		}
	}
	
	
	private void updateAux() throws Exception{
		try {
			// Cleanup runs before the update so that working-copy locks left by an interrupted
			// earlier operation do not block it.
			SvnCleanup cleanup = svnOperationFactory.createCleanup();
			cleanup.setSingleTarget(SvnTarget.fromFile(projectFile));
			cleanup.run();
			SvnUpdate update = svnOperationFactory.createUpdate();
			update.setSingleTarget(SvnTarget.fromFile(projectFile));
			update.run();
			lastOkTimeStamp = System.currentTimeMillis();
			lastStatus = new Trio<String, String, Long>("WORKING", "", lastOkTimeStamp);
		} catch (Exception e) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			lastStatus = new Trio<String, String, Long>("FAILING", sw.toString(), lastOkTimeStamp);
			System.out.println("setting as " + lastStatus.first + " || " + config.repositoryName + " || updateAux");
			return;
		} finally {
			svnOperationFactory.dispose();
		}
	}

	@Override
	public void addFile(File path) throws Exception {
		try {
			SvnGetInfo getInfo = svnOperationFactory.createGetInfo();
			SvnTarget target = SvnTarget.fromFile(path);
			getInfo.setSingleTarget(target);
			// A path must be scheduled for addition when it is unversioned: either its info
			// reports kind NONE or getting the info throws.
			boolean shouldAdd ;
			try {
				SvnInfo info = getInfo.run();
				shouldAdd = SVNNodeKind.NONE == info.getKind(); // NONE if it is not versioned
			} catch (SVNException e) {
				shouldAdd = true ;
			}
			if(shouldAdd){
				SvnScheduleForAddition add = svnOperationFactory.createScheduleForAddition();
				target = SvnTarget.fromFile(path);
				add.setSingleTarget(target);
				add.run();
			}
			// Already-versioned files skip the addition and go straight to commit, which then
			// sends their local changes; only this path is committed.
			SvnCommit commit = svnOperationFactory.createCommit();
			target = SvnTarget.fromFile(path);
			commit.setSingleTarget(target);
			commit.setCommitMessage("Peldaria commit add " + path.getName());
			commit.run();
			lastActionStatus = new Pair<Boolean, String>(true, path.getAbsolutePath());
		} catch (Throwable e) {
			lastActionStatus = new Pair<Boolean, String>(false, "Error pushing commit: " + path.getAbsolutePath());
			e.printStackTrace();
			return;
		} finally {
			svnOperationFactory.dispose();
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

	@Override
	public Boolean validateCredentials(String theFolder, RepositoryConfiguration theConfig) {
		// Returns true for any input without contacting the server.
		return true;
	}

	@Override
	public Pair<Boolean, String> getLastActionStatus() {
		return lastActionStatus;
	}

	@Override
	public void removeFile(File path) throws Exception {
		try {
			// Scheduling the deletion only marks the path; the commit below, limited to this path,
			// is what removes it from the repository.
			SvnScheduleForRemoval remove = svnOperationFactory.createScheduleForRemoval();
			SvnTarget target = SvnTarget.fromFile(path);
			remove.setSingleTarget(target);
			remove.run();
			
			SvnCommit commit = svnOperationFactory.createCommit();
			target = SvnTarget.fromFile(path);
			commit.setSingleTarget(target);
			commit.setCommitMessage("Peldaria commit remove " + path.getName());
			commit.run();
			lastActionStatus = new Pair<Boolean, String>(true, path.getAbsolutePath());
		} catch (Throwable e) {
			lastActionStatus = new Pair<Boolean, String>(false, "Error removing: " + path.getAbsolutePath());
			e.printStackTrace();
			return;
		} finally {
			svnOperationFactory.dispose();
		}
	}

	@Override
	public void renameFile(File oldfile, File newfile) throws Exception {
		try {
			// A rename is stored as a deletion of the old path plus an addition of the new one,
			// sent in one commit, not as a copy.
			SvnScheduleForRemoval remove = svnOperationFactory.createScheduleForRemoval();
			SvnScheduleForAddition add = svnOperationFactory.createScheduleForAddition();
			
			//remove oldfile
			SvnTarget target=SvnTarget.fromFile(oldfile);
			remove.setSingleTarget(target);
			remove.run();
			SvnCommit commit = svnOperationFactory.createCommit();
			// The old path is only queued as a commit target here; the commit runs after the new
			// path has also been scheduled and queued.
			commit.addTarget(SvnTarget.fromFile(oldfile));
			
			//add newfile
			target=SvnTarget.fromFile(newfile);
			add.setSingleTarget(target);
			add.run();
			commit.addTarget(SvnTarget.fromFile(newfile));
			
			commit.setCommitMessage("Peldaria commit rename");
			//commit all of them
			commit.run();
			// On success the recorded path is the new file's.
			lastActionStatus = new Pair<Boolean, String>(true, newfile.getAbsolutePath());
		} catch (Throwable e) {
			lastActionStatus = new Pair<Boolean, String>(false, "Repo error renaming " + oldfile.getName() + " to " + newfile.getName());
			e.printStackTrace();
			return;
		} finally {
			svnOperationFactory.dispose();
		}
	}


	@Override
	public ArrayList<String> getBranches() throws Exception {
		// Always a single-entry list holding "master".
		return new ArrayList<String>(Arrays.asList("master"));
	}
}

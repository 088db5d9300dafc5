/*
 * Drives ExplorerManager end to end against repositories built in a JUnit temporary folder. The
 * repositories are a bare Git repository, seeded with readme.txt on master plus a dev branch, and
 * a local SVN repository. The tests check clone or checkout status, the commits that saves,
 * renames and removals produce, and the history that reaches the remote. Each test gets a fresh
 * ExplorerManager from setUp, and tearDown stops its repository manager. The helpers call
 * ExplorerManager in the same order as the REST service: write then commitFile for saves, and for
 * renames and removals, notify the repository, pause, then change the disk.
 */
package com.peldaria.enterprise.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.peldaria.enterprise.console.misc.PeldariaPropertiesInterface;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.revwalk.RevCommit;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.tmatesoft.svn.core.SVNLogEntry;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.internal.io.fs.FSRepositoryFactory;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.wc2.SvnCheckout;
import org.tmatesoft.svn.core.wc2.SvnCommit;
import org.tmatesoft.svn.core.wc2.SvnOperationFactory;
import org.tmatesoft.svn.core.wc2.SvnTarget;

/**
 * Repositories behind the file explorer, driven through ExplorerManager the way the explorer's
 * REST service (FileManager) calls it, against a local bare Git repository and a local SVN repository.
 */
public class RepositorySyncTest {

	/**
	 * The one user that every configuration and explorer call uses; working copies land under
	 * local/USER/<repository name>.
	 */
	private static final String USER = "alice";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Root of all working copies, handed to ExplorerManager through the peldaria.repositories
	 * property; file() builds expected absolute paths beneath it.
	 */
	private File local;
	private ExplorerManager explorer;

	/**
	 * Both properties are set only around the constructor and restored straight after, so
	 * ExplorerManager has to read them while it is being built. Files it reads from java.io.tmpdir
	 * at construction come from this test's folder.
	 */
	@Before
	public void setUp() throws Exception {
		local = tmp.newFolder("local");
		String tmpDir = System.getProperty("java.io.tmpdir");
		System.setProperty("peldaria.repositories", local.getPath());
		System.setProperty("java.io.tmpdir", tmp.getRoot().getPath());
		explorer = new ExplorerManager();
		System.setProperty("java.io.tmpdir", tmpDir);
		System.clearProperty("peldaria.repositories");
	}

	@After
	public void tearDown() throws Exception {
		// Interrupting and then joining keeps a manager that is still syncing from running into
		// the next test; the 10 second cap stops a stuck manager from hanging the build.
		explorer.getRepositoryManager().interrupt();
		explorer.getRepositoryManager().join(10000);
	}

	@Test
	public void gitSync() throws Exception {
		File bare = bareRepository();
		// The repository arrives through the host's properties object, not addRepository; WORKING
		// means the clone finished.
		host(config("gitrepo", "git", bare.toURI().toString()));
		assertEquals("WORKING", waitStatus("gitrepo"));
		// The repository root lists the per-user HOME entry next to every hosted repository.
		assertEquals(Arrays.asList("REPOSITORY/HOME", "REPOSITORY/gitrepo"), dirs(explorer.getFiles(USER, "REPOSITORY")));
		assertEquals("hello", read("REPOSITORY/gitrepo/readme.txt"));
		assertFalse("gc packs the refs after the clone", new File(local, USER + "/gitrepo/.git/refs/heads/master").exists());
		assertEquals(Arrays.asList("dev", "master"), controller("gitrepo").getBranches());

		// Two saves of the same file each give one commit, both worded as "add". The log is read
		// straight after, with no wait, so commitFile has already pushed by the time it returns.
		save("REPOSITORY/gitrepo/a.txt", "one");
		save("REPOSITORY/gitrepo/a.txt", "two");
		assertEquals(Arrays.asList("Peldaria commit - add a.txt", "Peldaria commit - add a.txt", "initial"), gitLog(bare));
		assertTrue(rename("REPOSITORY/gitrepo/a.txt", "b.txt"));
		// Renames, unlike saves, reach the remote later, so the newest remote message is polled.
		waitFor(() -> gitLog(bare).get(0).equals("Peldaria commit - rename a.txt to b.txt"));
		assertEquals("two", read("REPOSITORY/gitrepo/b.txt"));
		assertTrue(delete("REPOSITORY/gitrepo/b.txt"));
		waitFor(() -> gitLog(bare).get(0).equals("Peldaria commit - remove b.txt"));
		assertEquals(Arrays.asList("REPOSITORY/gitrepo/readme.txt"), dirs(explorer.getFiles(USER, "REPOSITORY/gitrepo")));
		// The removed path keeps its own last-action record, and its status is true once the
		// removal was pushed.
		assertEquals(true, lastAction("REPOSITORY/gitrepo/b.txt").get("status"));

		// the remote is gone: the push fails
		assertTrue(bare.renameTo(new File(tmp.getRoot(), "moved.git")));
		save("REPOSITORY/gitrepo/d.txt", "d");
		// A failed push does not throw out of commitFile; it shows up only as a false status in
		// the last action for that path.
		assertEquals(false, lastAction("REPOSITORY/gitrepo/d.txt").get("status"));
	}

	@Test
	public void svnSync() throws Exception {
		FSRepositoryFactory.setup();
		SVNURL url = SVNRepositoryFactory.createLocalRepository(new File(tmp.getRoot(), "svnrepo"), true, false);
		host(config("svnrepo", "svn", url.toString()));
		assertEquals("WORKING", waitStatus("svnrepo"));
		// The checkout made a real SVN working copy where the explorer keeps this user's
		// repository.
		assertTrue(new File(local, USER + "/svnrepo/.svn").isDirectory());

		save("REPOSITORY/svnrepo/a.txt", "one");
		save("REPOSITORY/svnrepo/a.txt", "two");
		assertTrue(rename("REPOSITORY/svnrepo/a.txt", "b.txt"));
		// For SVN the finished rename is detected by the new path's last action carrying that
		// path's absolute file name as its message.
		waitFor(() -> lastAction("REPOSITORY/svnrepo/b.txt").get("message").equals(file("svnrepo/b.txt")));
		assertEquals("two", read("REPOSITORY/svnrepo/b.txt"));
		save("REPOSITORY/svnrepo/c.txt", "c");
		assertTrue(delete("REPOSITORY/svnrepo/b.txt"));
		waitFor(() -> lastAction("REPOSITORY/svnrepo/b.txt").get("message").equals(file("svnrepo/b.txt")));
		assertEquals(true, lastAction("REPOSITORY/svnrepo/b.txt").get("status"));
		// Oldest first, because svnLog reads from revision 1 up. The rename is one revision that
		// touches both /a.txt and /b.txt.
		assertEquals(Arrays.asList("Peldaria commit add a.txt [/a.txt]", "Peldaria commit add a.txt [/a.txt]",
				"Peldaria commit rename [/a.txt, /b.txt]", "Peldaria commit add c.txt [/c.txt]",
				"Peldaria commit remove b.txt [/b.txt]"), svnLog(url));
		assertEquals(Arrays.asList("REPOSITORY/svnrepo/c.txt"), dirs(explorer.getFiles(USER, "REPOSITORY/svnrepo")));

		// c.txt changed in the repository meanwhile, so the removal is refused
		SvnOperationFactory factory = new SvnOperationFactory();
		// An independent checkout commits a change to c.txt, leaving the explorer's working copy
		// out of date.
		File other = tmp.newFolder("othersvn");
		SvnCheckout checkout = factory.createCheckout();
		checkout.setSingleTarget(SvnTarget.fromFile(other));
		checkout.setSource(SvnTarget.fromURL(url));
		checkout.run();
		Files.write(new File(other, "c.txt").toPath(), "changed".getBytes());
		SvnCommit commit = factory.createCommit();
		commit.setSingleTarget(SvnTarget.fromFile(other));
		commit.setCommitMessage("remote change");
		commit.run();
		factory.dispose();
		// delete() still returns true because the local file is removed; the failure only shows in
		// the last action for c.txt.
		assertTrue(delete("REPOSITORY/svnrepo/c.txt"));
		waitFor(() -> lastAction("REPOSITORY/svnrepo/c.txt").get("message").equals("Error removing: " + file("svnrepo/c.txt")));
		assertEquals(false, lastAction("REPOSITORY/svnrepo/c.txt").get("status"));
	}

	/**
	 * Renames and removals leave the working copy as the explorer made it, through a later update
	 * that brings in a remote change.
	 */
	@Test
	public void updateAfterRemoteChangeKeepsExplorerChanges() throws Exception {
		File bare = bareRepository();
		RepositoryConfiguration config = config("gitrepo", "git", bare.toURI().toString());
		// Registered directly with addRepository, and later updated through the same configuration
		// object.
		explorer.addRepository(config);
		assertEquals("WORKING", waitStatus("gitrepo"));
		save("REPOSITORY/gitrepo/a.txt", "one");
		assertTrue(rename("REPOSITORY/gitrepo/a.txt", "b.txt"));

		assertTrue(delete("REPOSITORY/gitrepo/readme.txt"));
		// The rename was requested before the removal and lands just below it in the remote
		// history.
		waitFor(() -> gitLog(bare).get(0).equals("Peldaria commit - remove readme.txt"));
		assertEquals("Peldaria commit - rename a.txt to b.txt", gitLog(bare).get(1));

		// A second clone pushes c.txt so the remote moves ahead of the explorer's working copy.
		try (Git other = Git.cloneRepository().setURI(bare.toURI().toString()).setDirectory(tmp.newFolder("other")).call()) {
			Files.write(new File(other.getRepository().getWorkTree(), "c.txt").toPath(), "remote".getBytes());
			other.add().addFilepattern("c.txt").call();
			other.commit().setMessage("remote change").call();
			other.push().call();
		}
		explorer.updateRepository(config);
		// updateRepository works in the background; the pulled c.txt appearing marks the end.
		waitFor(() -> explorer.getFile(USER, "REPOSITORY/gitrepo/c.txt").exists());
		// After the pull b.txt still exists with its first content and readme.txt stays removed.
		assertEquals(Arrays.asList("REPOSITORY/gitrepo/b.txt", "REPOSITORY/gitrepo/c.txt"), dirs(explorer.getFiles(USER, "REPOSITORY/gitrepo")));
		assertEquals("one", read("REPOSITORY/gitrepo/b.txt"));
		save("REPOSITORY/gitrepo/b.txt", "two");
		// A save after the pull is pushed on top of the pulled commit without waiting; the message
		// says "add" even for a tracked file.
		assertEquals("Peldaria commit - add b.txt", gitLog(bare).get(0));
	}

	@Test
	public void badUrlShowsInValidationAndStatus() throws Exception {
		File bare = bareRepository();
		// validateCredentials accepts a reachable file URL and rejects one whose directory does
		// not exist.
		assertTrue(explorer.validateCredentials(config("gitrepo", "git", bare.toURI().toString())));
		RepositoryConfiguration badGit = config("badgit", "git", new File(tmp.getRoot(), "missing.git").toURI().toString());
		assertFalse(explorer.validateCredentials(badGit));
		explorer.addRepository(badGit);
		explorer.addRepository(config("badsvn", "svn", "file://" + new File(tmp.getRoot(), "missing").toURI().getPath()));
		assertEquals("FAILING", waitStatus("badgit"));
		// The status JSON exposes the failure's stack trace, and its timeStamp stays empty after a
		// failed first sync.
		assertTrue(explorer.getRepositoryStatus(USER, "badgit").getString("stack").contains("InvalidRemoteException"));
		assertEquals("", explorer.getRepositoryStatus(USER, "badgit").getString("timeStamp"));
		assertEquals("FAILING", waitStatus("badsvn"));
		// The SVN failure is told apart by its SVN error code in the stack.
		assertTrue(explorer.getRepositoryStatus(USER, "badsvn").getString("stack").contains("E180001"));
	}

	/** Git over ssh: a wrong key does not validate, and the key is written to files only their owner reads. */
	@Test
	public void sshKey() throws Exception {
		RepositoryConfiguration ssh = config("sshgit", "git", "ssh://127.0.0.1/remote.git");
		ssh.authType = "ssh";
		ssh.ssh = "not a key";
		// Snapshot of existing key files, so leftovers from other runs in the shared temporary
		// directory are excluded.
		File[] before = keyFiles();
		assertFalse(explorer.validateCredentials(ssh));
		// configure writes the key to files in java.io.tmpdir, which setUp has already restored to
		// the JVM's own. The list difference keeps only the new files.
		new GitRepositoryController().configure(local.getPath(), ssh);
		List<File> keys = new ArrayList<File>(Arrays.asList(keyFiles()));
		keys.removeAll(Arrays.asList(before));
		assertFalse(keys.isEmpty());
		for (File key : keys) {
			// "rw-------" is owner read and write only; the test needs a POSIX file system.
			assertEquals(key.toString(), "rw-------", PosixFilePermissions.toString(Files.getPosixFilePermissions(key.toPath())));
		}
	}

	/** An empty last.dat (no last folder in it) does not stop the explorer from starting. */
	@Test
	public void startsWithAnEmptyLastFile() throws Exception {
		// A zero-byte last.dat in the folder that becomes java.io.tmpdir while the second manager
		// is constructed.
		Files.write(new File(tmp.getRoot(), "last.dat").toPath(), new byte[0]);
		String tmpDir = System.getProperty("java.io.tmpdir");
		System.setProperty("java.io.tmpdir", tmp.getRoot().getPath());
		try {
			// Passing means construction does not throw; the manager is interrupted at once so its
			// background work stops.
			new ExplorerManager().getRepositoryManager().interrupt();
		} finally {
			System.setProperty("java.io.tmpdir", tmpDir);
		}
	}

	@Test
	public void homeMapsToTheUsersOwnFolder() throws Exception {
		// A user with no configured repositories still sees HOME.
		assertEquals(Arrays.asList("REPOSITORY/HOME"), dirs(explorer.getFiles(USER, "REPOSITORY")));
		// REPOSITORY/HOME/x.txt maps to local/USER/HOME/x.txt.
		assertEquals(file("HOME/x.txt"), explorer.getFileString(USER, "REPOSITORY/HOME/x.txt"));
		save("REPOSITORY/HOME/x.txt", "x");
		// HOME has no remote, yet commits on it report success and its status is WORKING.
		assertEquals(true, lastAction("REPOSITORY/HOME/x.txt").get("status"));
		assertEquals("WORKING", explorer.getRepositoryStatus(USER, "HOME").getString("status"));
		assertEquals(Arrays.asList("REPOSITORY/HOME"), dirs(explorer.getFiles(USER, "REPOSITORY")));
		assertEquals(Arrays.asList("REPOSITORY/HOME/x.txt"), dirs(explorer.getFiles(USER, "REPOSITORY/HOME")));
		assertEquals(new File(file("HOME/up.txt")), explorer.uploadFiletoLocalRepository(USER, "up.txt"));
		assertEquals(Arrays.asList("REPOSITORY/HOME"), dirs(explorer.getFiles("bob", "REPOSITORY")));
		// The home repository path is absolute and ends with a slash.
		assertEquals(local.getAbsolutePath() + "/bob/HOME/", explorer.getRepositoryManager().getMyCurrentHomeRepository("bob"));
		// a user name with a dollar sign
		Files.write(explorer.getFile("ann$", "REPOSITORY/HOME/x.txt").toPath(), "x".getBytes());
		// The recorded message keeps the dollar sign literally in the absolute path.
		explorer.commitFile("ann$", "REPOSITORY/HOME/x.txt");
		assertEquals(local.getAbsolutePath() + "/ann$/HOME/x.txt", explorer.getLastActionStatus("ann$", "REPOSITORY/HOME/x.txt").get("message"));
		assertEquals(Arrays.asList("REPOSITORY/HOME/x.txt"), dirs(explorer.getFiles("ann$", "REPOSITORY/HOME")));
		// a folder named with no "/", as createDir commits it, is no repository path
		explorer.commitFile(USER, "work");
	}

	/**
	 * A password-authenticated configuration on master with USER as both local owner and remote
	 * username; callers change fields such as authType afterwards.
	 */
	private RepositoryConfiguration config(String name, String type, String url) {
		RepositoryConfiguration config = new RepositoryConfiguration();
		config.repositoryName = name;
		config.UTPUsername = USER;
		config.username = USER;
		config.password = "secret";
		config.url = url;
		config.authType = "password";
		config.type = type;
		config.branch = "master";
		return config;
	}

	/**
	 * The host hands its repository settings to the explorer.
	 */
	private void host(RepositoryConfiguration config) {
		// The list is captured by the anonymous properties object, which the explorer reads its
		// repositories from; scenarios are ignored.
		final ArrayList<RepositoryConfiguration> repositories = new ArrayList<RepositoryConfiguration>(Arrays.asList(config));
		explorer.setPeldariaProperties(new PeldariaPropertiesInterface() {
			public ArrayList<RepositoryConfiguration> getRepositories() {
				return repositories;
			}

			public void addScenario(String scenario) {
			}
		});
	}

	/**
	 * Builds remote.git with one commit ("initial", readme.txt = "hello") on master and a dev
	 * branch at the same commit, both pushed. newFolder("seed") throws if it is called twice in
	 * one test.
	 */
	private File bareRepository() throws Exception {
		File bare = new File(tmp.getRoot(), "remote.git");
		Git.init().setBare(true).setDirectory(bare).setInitialBranch("master").call().close();
		try (Git seed = Git.cloneRepository().setURI(bare.toURI().toString()).setDirectory(tmp.newFolder("seed")).call()) {
			Files.write(new File(seed.getRepository().getWorkTree(), "readme.txt").toPath(), "hello".getBytes());
			seed.add().addFilepattern("readme.txt").call();
			seed.commit().setMessage("initial").call();
			seed.push().call();
			seed.branchCreate().setName("dev").call();
			seed.push().add("dev").call();
		}
		return bare;
	}

	private String file(String path) {
		// Backslashes become slashes so expected paths match on Windows. For example, local
		// /t/local and path svnrepo/b.txt give /t/local/<USER>/svnrepo/b.txt.
		return local.getAbsolutePath().replace("\\", "/") + "/" + USER + "/" + path;
	}

	private RepositoryController controller(String name) {
		// Controllers are keyed by "<user>/<repository name>".
		return explorer.getRepositoryManager().getRepositoryController(USER + "/" + name);
	}

	private String waitStatus(String name) throws Exception {
		// Waits until the status settles on WORKING or FAILING, then reads it again to return it.
		waitFor(() -> explorer.getRepositoryStatus(USER, name).getString("status").matches("WORKING|FAILING"));
		return explorer.getRepositoryStatus(USER, name).getString("status");
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// Up to 300 checks 100 ms apart, about 30 seconds, then one final asserted check so a
		// timeout fails instead of passing silently.
		for (int i = 0; i < 300 && !condition.call(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.call());
	}

	/** As FileManager.updateFile. */
	private void save(String dir, String text) throws Exception {
		// The explorer path is resolved to the working-copy file, written, and then committed.
		Files.write(explorer.getFile(USER, dir).toPath(), text.getBytes());
		explorer.commitFile(USER, dir);
	}

	private String read(String dir) throws Exception {
		return new String(Files.readAllBytes(explorer.getFile(USER, dir).toPath()));
	}

	/**
	 * As FileManager.renameFile: the repository is told first, then the file is renamed (here a
	 * little later, which the repository must wait for).
	 */
	private boolean rename(String dir, String newname) throws Exception {
		String oldFileStr = explorer.getFileString(USER, dir);
		// Only the last segment is replaced, for example .../gitrepo/a.txt with b.txt gives
		// .../gitrepo/b.txt.
		String newFileStr = oldFileStr.substring(0, oldFileStr.lastIndexOf('/') + 1) + newname;
		explorer.renameRepositoryFile(USER, explorer.getRepositoryName(dir), oldFileStr, newFileStr);
		// The repository is told about the rename before the file moves, and this pause is the gap
		// it has to tolerate.
		Thread.sleep(300);
		return explorer.getFile(USER, dir).renameTo(new File(newFileStr));
	}

	/** As FileManager.deleteFile, like rename. */
	private boolean delete(String dir) throws Exception {
		// Resolved before the removal request. Unlike rename, removeRepositoryFile takes the
		// explorer path rather than the absolute one.
		File file = explorer.getFile(USER, dir);
		explorer.removeRepositoryFile(USER, explorer.getRepositoryName(dir), dir);
		Thread.sleep(300);
		return file.delete();
	}

	private JSONObject lastAction(String dir) throws Exception {
		return explorer.getLastActionStatus(USER, dir);
	}

	private static List<String> dirs(List<FileElement> elements) {
		List<String> dirs = new ArrayList<String>();
		for (FileElement element : elements) {
			dirs.add(element.dir);
		}
		// Sorted so assertions do not depend on listing order.
		Collections.sort(dirs);
		return dirs;
	}

	private static File[] keyFiles() {
		// Key files are recognised by names that both start and end with "ssh".
		return new File(System.getProperty("java.io.tmpdir")).listFiles((folder, name) -> name.startsWith("ssh") && name.endsWith("ssh"));
	}

	private static List<String> gitLog(File bare) throws Exception {
		List<String> log = new ArrayList<String>();
		try (Git git = Git.open(bare)) {
			// Newest commit first; only each commit's first message line is kept.
			for (RevCommit commit : git.log().call()) {
				log.add(commit.getShortMessage());
			}
		}
		return log;
	}

	private static List<String> svnLog(SVNURL url) throws Exception {
		List<String> log = new ArrayList<String>();
		SVNRepository repository = SVNRepositoryFactory.create(url);
		// Revisions 1 to -1 (HEAD) with changed paths requested, which excludes revision 0. The
		// TreeSet sorts each revision's paths so a rename reads [/a.txt, /b.txt].
		for (Object entry : repository.log(new String[] { "" }, null, 1, -1, true, false)) {
			log.add(((SVNLogEntry) entry).getMessage() + " " + new TreeSet<String>(((SVNLogEntry) entry).getChangedPaths().keySet()));
		}
		repository.closeSession();
		return log;
	}
}

package com.peldaria.enterprise.repository;

import com.peldaria.enterprise.util.Pair;
import com.peldaria.enterprise.util.Trio;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

/**
 * Keeps the repositories the explorer shows. Each configuration gets a Git or SVN controller (by its
 * type) whose working copy is localPath/UTPUsername/repositoryName, keyed "UTPUsername/repositoryName".
 * The repository name HOME stands for the user's own HomeRepositoryController
 * (localPath/user/HOME), keyed by the user name. localPath is the system property
 * peldaria.repositories, or "repositories" in the working directory.
 * The thread updates a repository when it is added and then every UPDATE_INTERVAL. Renames and
 * removals run on it too, once the explorer has made them on disk: the explorer asks first, and a
 * repository rename or removal done before would take the file away from it. Interrupting the
 * thread stops it.
 */
public class RepositoryManager extends Thread {

	private static final String HOME = "HOME";
	private static final long UPDATE_INTERVAL = 60000L;
	private static final long LOCAL_CHANGE_TIMEOUT = 10000L;

	private final String localPath;
	/**
	 * A concurrent map, because run() iterates the values while requests from other threads add
	 * and remove entries. Iteration follows key order.
	 */
	private final Map<String, RepositoryController> configurations = new ConcurrentSkipListMap<String, RepositoryController>();
	/**
	 * Every access holds this list's monitor, which is also the monitor used for wait and
	 * notifyAll.
	 */
	private final List<Action> actions = new ArrayList<Action>();

	/**
	 * Work for the manager's thread on one repository, run once ready() (the local change is seen).
	 */
	private abstract class Action {
		final RepositoryController controller;
		/**
		 * Creation time; nextAction drops the action once LOCAL_CHANGE_TIMEOUT has passed since
		 * then without it being ready.
		 */
		final long created = System.currentTimeMillis();

		Action(RepositoryController theController) {
			controller = theController;
		}

		boolean ready() {
			return true;
		}

		abstract void run() throws Exception;
	}

	public RepositoryManager() {
		super("RepositoryManager");
		// A daemon thread, so it does not keep the JVM alive.
		setDaemon(true);
		String path = new File(System.getProperty("peldaria.repositories", "repositories")).getAbsolutePath().replace("\\", "/");
		// localPath uses '/' and has no trailing slash, so keys and parts() can simply join with
		// "/". For example, "C:\data\repositories\" becomes "C:/data/repositories".
		localPath = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
	}

	@Override
	public void run() {
		// The first periodic update comes one interval after start. Added repositories get theirs
		// from addConfiguration.
		long nextUpdate = System.currentTimeMillis() + UPDATE_INTERVAL;
		while (!isInterrupted()) {
			if (System.currentTimeMillis() >= nextUpdate) {
				for (RepositoryController controller : configurations.values()) {
					// Queued rather than run here, so each update waits behind any earlier action
					// of its repository.
					queueUpdate(controller);
				}
				nextUpdate = System.currentTimeMillis() + UPDATE_INTERVAL;
			}
			Action action = nextAction(nextUpdate);
			if (action != null) {
				// commit() takes the same lock from other threads, so a commit and an action never
				// overlap on one repository.
				synchronized (action.controller) {
					try {
						action.run();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Takes the first ready action with no earlier action of its repository waiting, or waits a
	 * while and returns null. An action whose local change does not come in time is dropped.
	 */
	private Action nextAction(long nextUpdate) {
		synchronized (actions) {
			List<RepositoryController> waiting = new ArrayList<RepositoryController>();
			for (Iterator<Action> it = actions.iterator(); it.hasNext();) {
				Action action = it.next();
				// Keeps each repository's order. Once one of its actions is still waiting, its
				// later actions are skipped, even ready ones.
				if (waiting.contains(action.controller)) {
					continue;
				}
				if (action.ready()) {
					it.remove();
					return action;
				}
				// Only an action that is not ready is dropped, 10 s after it was made.
				if (System.currentTimeMillis() - action.created > LOCAL_CHANGE_TIMEOUT) {
					it.remove();
					System.out.println("The explorer did not make the change, not sent to " + action.controller.getUniqueName());
				} else {
					waiting.add(action.controller);
				}
			}
			try {
				// With nothing queued, this sleeps until the next update, but at least 1 ms, since
				// wait(0) would wait with no limit. With actions queued, it rechecks every 100 ms,
				// because a change on disk sends no notify.
				actions.wait(actions.isEmpty() ? Math.max(1L, nextUpdate - System.currentTimeMillis()) : 100L);
			} catch (InterruptedException e) {
				// Sets the flag again so the loop in run() sees it and stops.
				interrupt();
			}
			return null;
		}
	}

	private void queue(Action action) {
		// controller() returns null for an unknown repository, so such an action is never queued.
		if (action.controller == null) {
			System.out.println("No such repository");
			return;
		}
		synchronized (actions) {
			actions.add(action);
			actions.notifyAll();
		}
	}

	private void queueUpdate(RepositoryController controller) {
		queue(new Action(controller) {
			void run() throws Exception {
				controller.update();
			}
		});
	}

	private RepositoryController newController(RepositoryConfiguration config) {
		if ("svn".equalsIgnoreCase(config.type)) {
			// The type is compared ignoring case. Any other value, null included, gets Git.
			return new SvnRepositoryController();
		}
		return new GitRepositoryController();
	}

	private String key(RepositoryConfiguration config) {
		return config.UTPUsername + "/" + config.repositoryName;
	}

	/**
	 * The controller of a user's repository; HOME is the user's HomeRepositoryController.
	 */
	private RepositoryController controller(String username, String repositoryName) {
		if (HOME.equals(repositoryName)) {
			// Creates HOME on first use, so the lookup below finds it.
			getMyCurrentHomeRepository(username);
			return configurations.get(username);
		}
		return configurations.get(username + "/" + repositoryName);
	}

	/**
	 * Splits a path under localPath into user, repository name and the rest.
	 */
	private String[] parts(String path) {
		path = path.replace("\\", "/");
		// The "/" after localPath keeps a sibling such as "repositories2" out. For example, with
		// localPath "/srv/repos", the path "/srv/repos/ann/HOME/a.txt" gives ["ann", "HOME",
		// "a.txt"]; a path outside gives no parts.
		if (!path.startsWith(localPath + "/")) {
			return new String[0];
		}
		return path.substring(localPath.length() + 1).split("/");
	}

	public String getLocalPath() {
		return localPath;
	}

	public void addConfiguration(RepositoryConfiguration config) {
		RepositoryController controller = newController(config);
		try {
			// A failing configure is only printed. The controller is still registered and its
			// update queued.
			controller.configure(localPath, config);
		} catch (Exception e) {
			e.printStackTrace();
		}
		controller.setUniqueName(key(config));
		// Replaces any controller under the same key without removing its working copy.
		// updateConfiguration does that when needed.
		configurations.put(key(config), controller);
		// The user's HOME is set up together with each of their repositories.
		getMyCurrentHomeRepository(config.UTPUsername);
		queueUpdate(controller);
	}

	public Boolean validateCredentials(RepositoryConfiguration config) {
		// A new, unconfigured controller is used, so the registered one and its status stay
		// untouched.
		return newController(config).validateCredentials(localPath, config);
	}

	/**
	 * Replaces a configuration; a new url, branch or type starts again from a new working copy.
	 */
	public void updateConfiguration(RepositoryConfiguration config) {
		RepositoryController old = configurations.get(key(config));
		if (old != null) {
			RepositoryConfiguration oldConfig = old.getRepositoryConfiguration();
			// String.valueOf turns null old values into "null" so they can be compared. A new
			// value of null never matches, so it also starts again.
			if (!(String.valueOf(oldConfig.url).equals(config.url) && String.valueOf(oldConfig.branch).equals(config.branch)
					&& String.valueOf(oldConfig.type).equals(config.type))) {
				// The deletion is queued and ready at once, ahead of the update addConfiguration
				// queues next. The old working copy is therefore removed before the new one is
				// made in the same folder.
				deleteConfiguration(key(config));
			}
		}
		addConfiguration(config);
	}

	/**
	 * Forgets a configuration (by its key, "UTPUsername/repositoryName") and removes its working copy.
	 */
	public void deleteConfiguration(String name) {
		final RepositoryController controller = configurations.remove(name);
		// HOME folders are never deleted here; only the controller is forgotten.
		if (controller != null && !(controller instanceof HomeRepositoryController)) {
			queue(new Action(controller) {
				void run() throws Exception {
					// The unique name is the key, so this is exactly
					// localPath/UTPUsername/repositoryName.
					FileUtils.deleteDirectory(new File(localPath + "/" + controller.getUniqueName()));
				}
			});
		}
	}

	public Map<String, RepositoryController> getConfigurations() {
		// The live map, not a copy; changes made through it bypass the manager.
		return configurations;
	}

	public RepositoryController getRepositoryController(String name) {
		return configurations.get(name);
	}

	/**
	 * The file of a path under localPath; a path in a user's HOME makes sure the HOME is there.
	 */
	public File getFile(String path) {
		String[] parts = parts(path);
		// parts[0] is the user and parts[1] the repository name.
		if (parts.length > 1 && HOME.equals(parts[1])) {
			getMyCurrentHomeRepository(parts[0]);
		}
		return new File(path);
	}

	/**
	 * The user's HOME folder, ending with "/"; its controller is made on first use.
	 */
	public synchronized String getMyCurrentHomeRepository(String user) {
		if (!configurations.containsKey(user)) {
			RepositoryConfiguration config = new RepositoryConfiguration();
			config.UTPUsername = user;
			config.repositoryName = HOME;
			HomeRepositoryController home = new HomeRepositoryController();
			try {
				home.configure(localPath, config);
				// The update creates the folder now, so the explorer can save into it at once.
				home.update();
			} catch (Exception e) {
				e.printStackTrace();
			}
			home.setUniqueName(user);
			configurations.put(user, home);
		}
		// The path is returned even when the folder could not be created.
		return localPath + "/" + user + "/" + HOME + "/";
	}

	/**
	 * Commits (and for Git pushes) a file the explorer saved.
	 */
	public void commit(String username, String repositoryName, String fileStr) {
		RepositoryController controller = controller(username, repositoryName);
		if (controller == null) {
			System.out.println("No repository " + repositoryName + " for " + username);
			return;
		}
		// Runs on the caller's thread: the file is already saved, so there is nothing to wait for.
		// The lock keeps it apart from the manager's actions on this repository.
		synchronized (controller) {
			try {
				controller.addFile(new File(fileStr));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends a rename to the repository once the explorer has renamed the file.
	 */
	public void rename(String username, String repositoryName, String oldFileStr, String newFileStr) {
		final File oldFile = new File(oldFileStr);
		final File newFile = new File(newFileStr);
		queue(new Action(controller(username, repositoryName)) {
			boolean ready() {
				// Ready once the explorer's rename is seen on disk. If that takes longer than
				// LOCAL_CHANGE_TIMEOUT, the rename is dropped and never sent.
				return !oldFile.exists() && newFile.exists();
			}

			void run() throws Exception {
				controller.renameFile(oldFile, newFile);
			}
		});
	}

	/**
	 * Sends a removal to the repository once the explorer has deleted the file.
	 */
	public void delete(String username, String repositoryName, String fileStr) {
		final File file = new File(fileStr);
		queue(new Action(controller(username, repositoryName)) {
			boolean ready() {
				// Ready once the file is gone. Until then, later actions of this repository wait
				// behind it.
				return !file.exists();
			}

			void run() throws Exception {
				controller.removeFile(file);
			}
		});
	}

	public Trio<String, String, Long> getRepositoryStatus(String username, String repositoryName) {
		RepositoryController controller = controller(username, repositoryName);
		return controller == null ? null : controller.getLastStatus();
	}

	/**
	 * The last action's outcome ("status", "message") in the repository of a local file, or null.
	 */
	public JSONObject getLastActionStatus(String localFile) throws Exception {
		String[] parts = parts(localFile);
		// A file in a user's HOME maps to their HomeRepositoryController. Paths outside localPath,
		// or too short, give null.
		RepositoryController controller = parts.length > 1 ? controller(parts[0], parts[1]) : null;
		Pair<Boolean, String> status = controller == null ? null : controller.getLastActionStatus();
		if (status == null) {
			return null;
		}
		JSONObject json = new JSONObject();
		json.put("status", status.first);
		json.put("message", status.second);
		return json;
	}
}

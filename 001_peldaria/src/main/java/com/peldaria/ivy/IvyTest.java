/*
 * Records every class found in the source folders or jars, then runs each test class in the
 * filesets as a forked JUnit run with XML output. Classes annotated with @Weight run on their own
 * threads and share a weight budget set by maxWeight. Others run one at a time on the calling
 * thread, in fileset order. The class list goes to IvyClassFolder/class.all, where IvyTestRunner
 * and IvyReport read it. execute returns only after every weighted thread has set its complete
 * flag.
 */
package com.peldaria.ivy;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.optional.junit.FormatterElement;
import org.apache.tools.ant.taskdefs.optional.junit.JUnitTask;
import org.apache.tools.ant.taskdefs.optional.junit.JUnitTest;
import org.apache.tools.ant.types.FileSet;
import org.apache.tools.ant.types.Path;

public class IvyTest extends Task {

	/**
	 * Remaining weight budget, lowered when a weighted test starts and raised when it ends;
	 * JThread changes it only under the sets lock, and totalWeight keeps the starting value.
	 */
	private int maxWeight;
	private int totalWeight;
	/**
	 * Working directory for the forked tests, and the folder that source and testResults are
	 * resolved under, relative to the project base directory.
	 */
	private String dir = ".";
	private final ArrayList<FileSet> sets = new ArrayList<>();
	private Path path;
	private String testResults;
	public String source;

	private String credentials;
	private String bucketBase;
	private String branch;

	public void setTestResults(String results){
		this.testResults = results;
	}

	public void setDir(String theDir) {
		this.dir = theDir;
	}

	/**
	 * Resolved against the project base directory at the time it is set, so the project must
	 * already be attached.
	 */
	public void setCredentials(String prop) {
		this.credentials = getProject().getBaseDir().getAbsolutePath()+"/"+ prop;
	}

	public void setBucketBase(String theBucket){
		this.bucketBase = theBucket;
	}

	public void setBranch(String theBranch) {
		this.branch = theBranch;
	}

	public void setSource(String src){
		this.source = src;
	}

	/**
	 * Setting both values makes the full budget free at the start. With 10 and weights 4, 4 and 5,
	 * the first two run together and leave 2, so the 5 waits until one of them finishes.
	 */
	public void setMaxWeight(int w){
		this.maxWeight = w;
		this.totalWeight = w;
	}

	public void addFileset(FileSet set) {
		try {
			sets.add(set);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes one fully qualified name per .java or .class file, building the package from folder
	 * names on the way down. src/com/a/B.java gives com.a.B because the walk starts at the
	 * children of src with an empty prefix. A nested class file such as B$C.class is listed as
	 * B$C.
	 */
	private void findClasses(StringBuilder sb, File currentFile, String currentPath) throws Exception{
		if (currentFile.isFile() && currentFile.getName().endsWith(".java")) {
			String javaclass = currentFile.getName();
			javaclass = javaclass.substring(0, javaclass.length()-5);
			sb.append(currentPath).append(javaclass).append("\n");
		} else if (currentFile.isFile() && currentFile.getName().endsWith(".class")) {
			String javaclass = currentFile.getName();
			javaclass = javaclass.substring(0, javaclass.length()-6);
			sb.append(currentPath).append(javaclass).append("\n");
		}
		if (currentFile.isDirectory()) {
			for (File f : currentFile.listFiles()) {
				findClasses(sb, f, currentPath+currentFile.getName()+".");
			}
		}
	}
	
	/**
	 * Each source must be a folder or a jar. A jar is extracted to a temp folder, walked the same
	 * way, then deleted. Any other entry throws before anything is written.
	 */
	public void findClasses(String[] srcs, String outputFile) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (String src : srcs) {
			File srcFile = new File(src);
			if (srcFile.isDirectory()) {
				for (File f : srcFile.listFiles()) {
					findClasses(sb, f, "");
				}
			} else if (srcFile.isFile() && srcFile.getName().endsWith(".jar")) {
				// createTempFile reserves a unique name; the file is deleted and a folder is made
				// in its place.
				File tempFolder = File.createTempFile("temp", "temp");
				tempFolder.delete();
				tempFolder.mkdir();
				StreamUtils.extract(srcFile, tempFolder);
				for (File f : tempFolder.listFiles()) {
					findClasses(sb, f, "");
				}
				StreamUtils.delete(tempFolder);
			} else {
				throw new Exception("Unknown source filetype");
			}
		}
		
		FileOutputStream fos = new FileOutputStream(outputFile);
		fos.write(sb.toString().getBytes());
		fos.close();
		
	}
	

	/**
	 * Ant calls this for a nested classpath element, and the same Path is given to every forked
	 * JUnit run.
	 */
	public Path createClasspath() {
		if (path == null) {
			path = new Path(getProject());
		}
		return path;
	}

	/**
	 * Runs a weighted test only when its weight fits into the remaining maxWeight budget, checked
	 * under the sets lock every second; a test heavier than the whole budget runs alone.
	 */
	class JThread extends Thread {
		volatile boolean complete;
		IvyJUnitTask task;
		int weight;
		
		public JThread(IvyJUnitTask theTask, int w) {
			task = theTask;
			this.weight = w;
		}
		
		public void run() {
			try {
				boolean sleep;
				
				do {
					synchronized (sets) {
						// A weight above the starting maxWeight never fits, so that test waits
						// until no other weighted test runs.
						if (weight <= maxWeight || maxWeight == totalWeight) {
							maxWeight = maxWeight - weight;
							sleep = false;
						} else {
							sleep = true;
						}
					}
					Thread.sleep(1000);
				} while (sleep);
			} catch (Exception e) {
				
			}
			try {
				System.out.println("Executing " + task.name);
				task.execute();
			} finally {
				complete = true;
				synchronized (sets) {
					maxWeight = maxWeight + weight;
				}
			}
		}
	};

	/**
	 * Adds a name used only for the log line printed before each run.
	 */
	class IvyJUnitTask extends JUnitTask {
		public String name;

		public IvyJUnitTask() throws Exception {}
	}

	/**
	 * Forks each test class into its own JVM with 256 MB, runs it in dir and writes XML results
	 * into the results folder; haltonfailure is off so a failing test does not stop the remaining
	 * ones.
	 */
	private IvyJUnitTask createJUnitTask(Class cls, File results) throws Exception{
		IvyJUnitTask junitTask = new IvyJUnitTask();
		junitTask.name = cls.getName();
		junitTask.setFork(true);
		junitTask.setMaxmemory("256m");
		junitTask.setDir(new File(getProject().getBaseDir() + File.separator + dir).getCanonicalFile());
		junitTask.setProject(getProject());
		junitTask.init();
		junitTask.setLocation(getLocation());
		junitTask.setShowOutput(false);
		junitTask.createClasspath().add(path);
		junitTask.setHaltonfailure(false);
		FormatterElement fe = new FormatterElement();
		FormatterElement.TypeAttribute ta = new FormatterElement.TypeAttribute();
		ta.setValue("xml");
		fe.setType(ta);
		fe.setProject(getProject());
		fe.setUseFile(true);
		junitTask.addFormatter(fe);

		JUnitTest test = new JUnitTest();
		test.setTodir(results);
		test.setName(cls.getName());

		junitTask.addTest(test);
		return junitTask;
	}
	public void execute() throws BuildException {
		if (source==null) {
			source = "src";
			System.err.println("Source is not set. using "+source);
		}
		String basePath = getProject().getBaseDir().getPath()+"/";
		String[] srcs = source.split(",");
		for (int i=srcs.length-1; i>=0; i--) {
			srcs[i] = basePath + dir + "/" + srcs[i];
		}
		if (testResults==null) {
			testResults = "/build/test/results";
			System.err.println("Tests results not set. Settting to " + testResults);
		}
		testResults = basePath+dir+"/"+testResults;
		try {
			HashSet<JThread> set = new HashSet<>();
			File results = new File(testResults);
			results.mkdirs();
			new File(basePath + IvyTestRunner.IvyClassFolder).mkdir();
			findClasses(srcs, basePath + IvyTestRunner.IvyClassFolder + "/class.all");
			
			for (FileSet fs : sets) {
				for (String d : fs.getDirectoryScanner(getProject()).getIncludedFiles()) {
					// Included files are expected to be .class paths relative to the fileset root:
					// separators become dots and the six-character ".class" suffix is cut, so
					// com/a/BTest.class gives com.a.BTest. The class must be loadable by the
					// task's own class loader so that its @Weight can be read.
					String className = d.replace(File.separator, ".");
					Class cls = Class.forName(className.substring(0, className.length()-6));
					IvyJUnitTask junitTask = createJUnitTask(cls, results);
					Weight weight = (Weight)cls.getAnnotation(Weight.class);
					if (weight !=null) {
						JThread t = new JThread(junitTask,weight.value());
						set.add(t);
						t.start();
					} else {
						System.out.println("Executing " + junitTask.name);
						junitTask.execute();
					}
				}
			}
			// Waits by polling each thread's complete flag, which is volatile so the change is seen.
			for (JThread t : set) {
				while (!t.complete) {
					Thread.sleep(1000);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new BuildException(e);
		}
	}

}

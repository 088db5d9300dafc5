/*
 * Builds an HTML test report from JUnit-style XML result files and returns a JSON summary of the
 * counts. createReport reads two HTML templates from the classpath and parses every file in the
 * given folders into TestResults records. It then fills placeholder words in the main template by
 * plain string replacement: lists of tested and untested classes, per-outcome counts, and one
 * filled text-area block per testcase. Unless dependencies are hidden, it also inserts a table
 * built from each dependency subfolder's report.json. The finished page is written to the target
 * file.
 */
package com.peldaria.ivy;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HtmlReportGenerator {

	/**
	 * When true, every display:block style in the template becomes display:none and no dependency
	 * table is built.
	 */
	public boolean hideDeps;
	/**
	 * Stays null if the factory setup throws, since that exception is only printed.
	 */
	private DocumentBuilder builder;

	/**
	 * One testcase from an XML file: name holds class, method and time, and content holds the
	 * logs. No equals or hashCode is defined, so each record stays distinct in a HashSet.
	 */
	class TestResults {
		String classname;
		String type; // success, failure, skipped
		String name;
		String content;
	}

	public HtmlReportGenerator(boolean shouldHideDeps) {
		hideDeps = shouldHideDeps;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Test reports need no external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			builder = factory.newDocumentBuilder();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a new set of only those records whose type equals the given string; calling equals on
	 * type also passes over records with a null type.
	 */
	private HashSet<TestResults> filterBy(HashSet<TestResults> results, String type) {
		HashSet<TestResults> filter = new HashSet<TestResults>();
		for (TestResults t : results) {
			if (type.equals(t.type)) {
				filter.add(t);
			}
		}
		return filter;
	}

	/**
	 * Every entry listed in each folder is parsed as XML, and the testcases from all folders go
	 * into one set. Each folder's canonical path is printed first.
	 */
	private HashSet<TestResults> createResults(String[] folders) throws Exception {
		HashSet<TestResults> ts = new HashSet<TestResults>();
		for (String folder : folders) {
			System.out.println(new File(folder).getCanonicalPath());
			for (File file : new File(folder).listFiles()) {
				processXML(file, ts);
			}
		}

		return ts;
	}

	/**
	 * Repeats the template once per record, replacing every HEAD with the record's name and every
	 * TEXTAREA with its content. Order follows HashSet iteration and is not stable.
	 */
	private String addResults(String template, HashSet<TestResults> ts) {
		StringBuilder sb = new StringBuilder();
		for (TestResults t : ts) {
			String newTemp = template.replace("HEAD", t.name);
			newTemp = newTemp.replace("TEXTAREA", t.content);
			sb.append(newTemp);
		}
		return sb.toString();
	}

	/**
	 * Part 0, the text before the first marker, is skipped. Example:
	 * preIVYNEWMETHODSTARTINGtestAIVYNEWMETHODSTARTING okIVYNEWMETHODSTARTINGtestB splits into
	 * pre, testA, " ok", testB, giving length 4. At i=1 it maps testA to ok, then i=3 stops
	 * because 4<4 fails, so the trailing testB with no output is dropped.
	 */
	public HashMap<String,String> splitByMethodName(String content) {
		HashMap<String,String> map = new HashMap<String,String>();
		String[] split = content.split("IVYNEWMETHODSTARTING");
		// Parts alternate between method name and its output
		for (int i=1; i + 1<split.length; i+=2) {
			map.put(split[i],split[i+1].trim());
		}
		return map;
	}
	private void processXML(File xml, HashSet<TestResults> set) throws Exception {
		// Each call builds a new XPath from a fresh factory.
		Document doc = builder.parse(xml);
		XPathFactory xPathfactory = XPathFactory.newInstance();
		XPath xpath = xPathfactory.newXPath();
		// Only testcase elements directly under a root testsuite element are matched.
		XPathExpression expr = xpath.compile("/testsuite/testcase");
		NodeList tests = (NodeList) expr.evaluate(doc, XPathConstants.NODESET);

		XPathExpression systemOut = xpath.compile("//system-out");
		// Evaluating to a string yields the text of the first matching element. With no match the
		// text holds no marker, so the map comes back empty.
		HashMap<String,String> outMap = splitByMethodName(systemOut.evaluate(doc));

		XPathExpression systemErr = xpath.compile("//system-err");
		HashMap<String,String> errMap = splitByMethodName(systemErr.evaluate(doc));

		for (int x = 0; x < tests.getLength(); x++) {
			TestResults testcaseResult = new TestResults();
			// Adding the record before its fields are set works because TestResults keeps Object's
			// identity hashCode, so the later assignments do not move it within the set.
			set.add(testcaseResult);

			NamedNodeMap attributesTest = tests.item(x).getAttributes();
			String name = attributesTest.getNamedItem("name").getNodeValue();
			testcaseResult.classname = attributesTest.getNamedItem("classname").getNodeValue();
			// Example: classname a.B, name t and time 0.5 give "a.B.t - 0.5 s.". If name,
			// classname or time is missing, getNamedItem returns null and the call throws.
			testcaseResult.name = testcaseResult.classname+"."+name+" - "+attributesTest.getNamedItem("time").getNodeValue()+" s.";
			// Logs are looked up by the bare method name, so a method without a section reads as
			// the text null.
			testcaseResult.content = "Output Log:\n"+outMap.get(name)+"\nError Log:\n"+errMap.get(name);

			// Starts as success and is overwritten by each error, failure or skipped child. If
			// several appear, the last one in document order decides the type, while each error or
			// failure still prepends its text.
			testcaseResult.type = "success";
			if (tests.item(x).hasChildNodes()) {
				NodeList childTest = tests.item(x).getChildNodes();
				for (int y = 0; y < childTest.getLength(); y++) {
					Node childTestItem = childTest.item(y);
					String testItemName = childTestItem.getNodeName();
					if (testItemName.equals("error") || testItemName.equals("failure")) {
						testcaseResult.type = "failure";
						Node message = childTestItem.getAttributes().getNamedItem("message");
						if (message != null) {
							// The message and the element's text are placed before the logs so the
							// failure shows first in its text area.
							testcaseResult.content = "Failure: "+message.getNodeValue()+".</br>"+childTestItem.getTextContent()+"\n"+testcaseResult.content;
						} else {
							if (childTestItem.getTextContent() != null) {
								testcaseResult.content = "Failure: "+childTestItem.getTextContent()+"\n"+testcaseResult.content;
							}
						}
					} else if (testItemName.equals("skipped")) {
						testcaseResult.type = "skipped";
					}
				}
			}

			testcaseResult.content = testcaseResult.content.trim();
		}
	}

	/**
	 * One class name per line in HashSet order, each followed by a newline.
	 */
	public String getList(HashSet<String> classes) {
		StringBuilder sb = new StringBuilder();
		for (String clazz : classes) {
			sb.append(clazz).append("\n");
		}
		return sb.toString();
	}

	/**
	 * Reads report.json from every direct subdirectory of folder and returns HTML table rows: a
	 * header, one row per subdirectory and a totals row with the given branch and build number.
	 * Returns an empty string when folder has no subdirectories or cannot be listed.
	 */
	private String addDependencies(String folder, String branch, String projectName, String buildNumber) throws Exception {
		int totalSuccesses = 0;
		int totalFailures = 0;
		int totalSkipped = 0;
		int totalTested = 0;
		int totalNottested = 0;
		StringBuilder sb = new StringBuilder("");
		File dir = new File(folder);
		System.out.println("add Dependencies in folder:"+folder);
		FileFilter fileFilter = new FileFilter() {
			public boolean accept(File file) {
				return file.isDirectory();
			}
		};
		 File[] files = dir.listFiles(fileFilter);
		if (files != null && files.length > 0) {
			sb.append("<tr><th>");
			sb.append("Dependency").append("</th><th>");
			sb.append("Branch").append("</th><th>");
			sb.append("Successes").append("</th><th>");
			sb.append("Failures").append("</th><th>");
			sb.append("Skipped").append("</th><th>");
			sb.append("Percentage").append("</th><th>");
			sb.append("Tested").append("</th><th>");
			sb.append("Not Tested").append("</th><th>");
			sb.append("Build Number").append("</th></tr>");
			for (File theFile : files) {
				// Each subdirectory needs a report.json with integer success, failures, skipped,
				// tested and nottested and string branch and buildNumber. A missing file or key
				// throws and aborts the report.
				String fileName = theFile.getCanonicalPath() + "/report.json";
				String content = new String(Files.readAllBytes(Paths.get(fileName)));
				JSONObject obj = new JSONObject(content);
				sb.append("<tr><th>");
				sb.append(theFile.getName()).append("</th><th>");
				int success = obj.getInt("success");
				int failures = obj.getInt("failures");
				int skipped = obj.getInt("skipped");
				totalSuccesses += success;
				totalFailures += failures;
				totalSkipped += skipped;
				sb.append(obj.getString("branch")).append("</th><th>");
				sb.append(success).append("</th><th>");
				sb.append(failures).append("</th><th>");
				sb.append(skipped).append("</th><th>");
				// The percentage is truncated: 2 successes, 1 failure and 0 skipped give 200/3 =
				// 66.6, shown as 66 %. A row whose counts are all zero shows 0 %.
				double total = (double) success + (double) failures + (double) skipped;
				int successRate = 0;
				if (total == 0) {
					successRate = 0;
				} else {
					successRate = (int) (((double) success * 100) / total);
				}
				sb.append(successRate).append(" %").append("</th><th>");
				int tested = obj.getInt("tested");
				int nottested = obj.getInt("nottested");
				totalTested += tested;
				totalNottested += nottested;
				sb.append(tested).append("</th><th>");
				sb.append(nottested).append("</th><th>");
				sb.append(obj.getString("buildNumber")).append("</th></tr>");
			}
			sb.append("<tr><th><strong>");
			sb.append(projectName).append(" Totals").append("</strong></th><th>");
			sb.append(branch).append("</th><th>");
			sb.append(totalSuccesses).append("</th><th>");
			sb.append(totalFailures).append("</th><th>");
			sb.append(totalSkipped).append("</th><th>");
			int total = totalSuccesses + totalFailures + totalSkipped;
			int successRate = 0;
			if (total != 0) {
				// Integer arithmetic on the summed counts; for example 7 successes of 9 gives
				// 700/9 = 77 %.
				successRate = (totalSuccesses * 100) / total;
			}
			sb.append(successRate).append(" %").append("</th><th>");
			sb.append(totalTested).append("</th><th>");
			sb.append(totalNottested).append("</th><th>" + buildNumber + "</th></tr>");
		}
		return sb.toString();
	}

	/**
	 * Returns success, failure and skipped testcase counts, tested and not-tested class counts,
	 * and the project name. failingClasses holds one class name per failing testcase, so the same
	 * class can appear more than once.
	 */
	public JSONObject createReport(String projectName, String branch, HashSet<String> notTested, HashSet<String> tested, String[] folders, String finalFile, String depsFolder, String buildNumber)
			throws Exception {
		String template = StreamUtils.readStream(this.getClass().getResourceAsStream("/com/peldaria/ivy/MainTemplate.html"));

		String textarea = StreamUtils.readStream(this.getClass().getResourceAsStream("/com/peldaria/ivy/TextAreaTemplate.html"));

		HashSet<TestResults> results = createResults(folders);
		if (hideDeps) {
			// hideDeps takes precedence: the dependencies section is hidden and depsFolder is
			// ignored.
			template = template.replace("style=\"display:block;\"", "style=\"display:none;\"");
		} else {
			if (depsFolder != null && !depsFolder.isEmpty()) {
				// The placeholder text stays in place when depsFolder is null or empty.
				template = template.replace("No dependencies found", addDependencies(depsFolder, branch, projectName, buildNumber));
			}
		}

		template = template.replace("ClassesNotTested", getList(notTested));
		template = template.replace("PROJECTNAME", projectName);
		template = template.replace("CNTCount", notTested.size() + "");

		template = template.replace("ClassesTested", getList(tested));
		template = template.replace("CTCount", tested.size() + "");

		// Every record's type is success, failure or skipped, so the three filtered sets together
		// cover every parsed testcase.
		HashSet<TestResults> failures = filterBy(results, "failure");
		String failureList = addResults(textarea, failures);
		template = template.replace("FailureCount", failures.size() + "");
		template = template.replace("FailureList", failureList);

		HashSet<TestResults> success = filterBy(results, "success");
		String successList = addResults(textarea, success);
		template = template.replace("SuccessCount", success.size() + "");
		template = template.replace("SuccessList", successList);

		HashSet<TestResults> skipped = filterBy(results, "skipped");
		String skippedList = addResults(textarea, skipped);
		template = template.replace("SkippedCount", skipped.size() + "");
		template = template.replace("SkippedList", skippedList);

		// getBytes encodes the page in the platform default charset.
		FileOutputStream fos = new FileOutputStream(finalFile);
		fos.write(template.getBytes());
		fos.close();

		JSONObject obj = new JSONObject();
		obj.put("success", success.size());
		obj.put("failures", failures.size());
		JSONArray jsonFailureDetails = new JSONArray();
		// The array is attached before it is filled; the JSONObject keeps that same JSONArray, so
		// names added in the loop appear in the result.
		obj.put("failingClasses",jsonFailureDetails);
		for(TestResults failure:failures){
			jsonFailureDetails.put(failure.classname);
		}
		obj.put("skipped", skipped.size());
		obj.put("tested", tested.size());
		obj.put("nottested", notTested.size());
		obj.put("project", projectName);

		return obj;
	}
}

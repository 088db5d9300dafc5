/*
 * Checks a parsed Scenario for errors before it is used, in two public passes that share one
 * listener list. verifyScenarioSemantic checks each part on its own: node, cloud and resource
 * names, DPL and call definitions, test case templates, bundles, iterations and the numeric ramp
 * options. verifyScenarioLinks checks cross references such as test case names, DPL arguments and
 * iteration controllers. A hard failure is reported to the registered BrokenScenarioListener
 * objects through broken and then thrown as a ScenariosInitException, so the first such failure
 * ends the pass. Soft problems are buffered in sb and sent as one warning text only when the
 * semantic pass finishes without throwing.
 */
package com.peldaria.enterprise.scenarioeditor;

import com.peldaria.enterprise.executer.ScenariosInitException;
import com.peldaria.enterprise.executer.ScenariosInitException.ExceptionType;
import com.peldaria.enterprise.scenario.Argument;
import com.peldaria.enterprise.scenario.Bundle;
import com.peldaria.enterprise.scenario.Call;
import com.peldaria.enterprise.scenario.Cloud;
import com.peldaria.enterprise.scenario.Iteration;
import com.peldaria.enterprise.scenario.Resource;
import com.peldaria.enterprise.scenario.Scenario;
import com.peldaria.enterprise.scenario.TestNode;
import com.peldaria.enterprise.scenario.Testcase;
import com.peldaria.enterprise.scenario.TestcasePerIteration;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class ScenarioVerifier {

    /**
     * Receivers of both failure and warning notices; they stay registered for every later run and
     * are called in the order they were added.
     */
    private final ArrayList<BrokenScenarioListener> listeners = new ArrayList<BrokenScenarioListener>();
    /**
     * Collects the warning lines of the current semantic run, each ending in a newline, so their
     * text can be delivered as a whole at the end.
     */
    private final StringBuffer sb = new StringBuffer();
    /**
     * Set by warning; verifyScenarioSemantic reads it at the end to decide whether sb holds
     * anything to deliver.
     */
    boolean thereAreWarnings;


    /**
     * The list does not reject repeats, so a listener added twice is notified twice for each
     * event.
     */
    public void addBrokenScenarioListner(BrokenScenarioListener bsl) {
        listeners.add(bsl);
    }

    /**
     * Notifies every listener of a failure; callers throw right after it in most paths, so
     * listeners see the message before the exception reaches the caller.
     */
    private void broken(String status, BrokenScenarioListener.Reason reason) {
        for (BrokenScenarioListener bsl : listeners) {
            bsl.broken(status, reason);
        }
    }

    /**
     * Records a non-fatal problem; unlike broken, it notifies nobody at once and lets verification
     * go on.
     */
    private void warning(String warning) {
        thereAreWarnings = true;
        sb.append(warning).append("\n");
    }

    /**
     * Runs the checks that need only the scenario itself. A null scenario or a missing log fails
     * at once; otherwise the checks run in the order below, and the first thrown failure ends the
     * run, so warnings gathered before it are never delivered.
     */
    public void verifyScenarioSemantic(Scenario scenario) throws ScenariosInitException {
        // The flag and the buffer are reset on each run, so a warning from an earlier scenario is
        // not delivered again with this one.
        thereAreWarnings = false;
        sb.setLength(0);


        // A null scenario is reported to listeners with the same status text as a missing log, but
        // the thrown exception carries a different message.
        if (scenario == null) {
            broken("Missing Log information", BrokenScenarioListener.Reason.XMLSyntax);
            throw new ScenariosInitException("Scenario should not be null", ExceptionType.ScenarioXMLError);
        }
        if (scenario.log == null) {
            broken("Missing Log information", BrokenScenarioListener.Reason.XMLSyntax);
            throw new ScenariosInitException("Missing Log information", ExceptionType.ScenarioXMLError);
        }


        // Order decides which problem is reported first when several exist; verifyTestcase's check
        // that each template has a test is also what verifyScenarioLinks later relies on.
        this.verifyTestnodes(scenario.testnodes);
        this.verifyClouds(scenario.clouds);
        this.verifyResources(scenario.resources);
        // DPLs and test cases are held in maps, so their values are copied into lists; the DPL
        // number shown in error messages follows the map's iteration order.
        this.verifyDPLs(new ArrayList<Call>(scenario.dpls.values()));
        this.verifyTestcases(new ArrayList<Testcase>(scenario.testcases.values()));
        verifyBundles(scenario.bundles);
        this.verifyIterations(scenario.iterations);
        // Scenario-level setup and teardown calls get the same lang type and argument checks as
        // the calls inside test cases.
        verifyCalls(scenario.setup, "Scenario Setup");
        verifyCalls(scenario.teardown, "Scenario Teardown");
        
        // Options run after verifyIterations, so a null test case entry has already been rejected
        // before testcase.options is read there.
        verifyOptions(scenario);
        
        // Warnings reach listeners only when every check above passed, as one newline-separated
        // text; e.g. two templates without steps give two lines in a single warning call.
        if (this.thereAreWarnings) {
            String warn = sb.toString();
            for (BrokenScenarioListener bsl : listeners) {
                bsl.warning(warn);
            }
        }

    }
    
    /**
     * Checks the ramp options at scenario level and then for each test case of each iteration.
     * User counts must parse as int, while seconds and times parse as double and are rounded
     * before the sign check, so "2.5" is accepted for RampUpSeconds but rejected for RampUpUsers.
     * A value that does not parse is reported and thrown. Absent keys are not checked at all.
     */
    private void verifyOptions(Scenario scenario) throws ScenariosInitException{
    	 HashMap<String, String> generalOptions = scenario.getOptionsFor("apc");
    	 // Only key presence is tested; a key mapped to null also lands in the catch, since
    	 // Integer.parseInt throws NumberFormatException for null.
    	 if(generalOptions.containsKey("RampDownUsers")){
    		 try{
    			 int rampDownUsers = Integer.parseInt(generalOptions.get("RampDownUsers"));
    			 if(rampDownUsers < 0){
    				 broken("Ramp down users must be a valid number not a negative. Current value : " + generalOptions.get("RampDownUsers"), BrokenScenarioListener.Reason.UnacceptableAttribute);
    			 }
    		 }
    		 catch(NumberFormatException ex){
    			 broken("Ramp down users must be integer. Current value : " + generalOptions.get("RampDownUsers"), BrokenScenarioListener.Reason.UnacceptableAttribute);
    			 throw new ScenariosInitException(ExceptionType.ScenarioXMLError);
    		 }
    	 }
         if(generalOptions.containsKey("RampDownSeconds")){
    		 try{
    			 // Double.parseDouble accepts forms such as "1e2" and surrounding whitespace, so "
    			 // 1e2 " passes as 100, whereas the int options reject whitespace.
    			 double doubleValue = Double.parseDouble(generalOptions.get("RampDownSeconds"));
    			 // Rounding before the sign test lets small negatives through: -0.4 and -0.5 both
    			 // round to 0 and pass, while -0.6 rounds to -1 and fails.
    			 int rounded = (int) Math.round(doubleValue);
    			 if(rounded < 0){
    				 broken("Ramp down seconds must be a valid number not a negative. Current value : " + generalOptions.get("RampDownSeconds"), BrokenScenarioListener.Reason.UnacceptableAttribute);
    				 throw new ScenariosInitException(ExceptionType.ScenarioXMLError);
    			 }
    		 }
    		 catch(NumberFormatException ex){
    			 broken("Ramp down seconds must be a valid number. Current value : " + generalOptions.get("RampDownSeconds"), BrokenScenarioListener.Reason.UnacceptableAttribute);
    			 throw new ScenariosInitException(ExceptionType.ScenarioXMLError);
    		 }
    	 }
         if(generalOptions.containsKey("MaxRampDownTime")){
    		 try{
    			 double doubleValue = Double.parseDouble(generalOptions.get("MaxRampDownTime"));
    			 int rounded = (int) Math.round(doubleValue);
    			 if(rounded < 0){
    				 broken("Max ramp down time must be a valid number not a negative. Current value : " + generalOptions.get("MaxRampDownTime"), BrokenScenarioListener.Reason.UnacceptableAttribute);
    				 throw new ScenariosInitException(ExceptionType.ScenarioXMLError);
    			 }
    		 }
    		 catch(NumberFormatException ex){
    			 broken("Max ramp down time must be a valid number. Current value : " + generalOptions.get("MaxRampDownTime"), BrokenScenarioListener.Reason.UnacceptableAttribute);
    			 throw new ScenariosInitException(ExceptionType.ScenarioXMLError);
    		 }
    	 }

    	 if(generalOptions.containsKey("RampUpUsers")){
    		 try{
    			 int rampUpUsers = Integer.parseInt(generalOptions.get("RampUpUsers"));
    			 if(rampUpUsers < 0){
    				 broken("Ramp up users time must be a valid number not a negative. Current value : " + generalOptions.get("RampUpUsers"), BrokenScenarioListener.Reason.UnacceptableAttribute);
    				 throw new ScenariosInitException(ExceptionType.ScenarioXMLError);
    			 }
    		 }
    		 catch(NumberFormatException ex){
    			 broken("Ramp up users must be integer. Current value : " + generalOptions.get("RampUpUsers"), BrokenScenarioListener.Reason.UnacceptableAttribute);
    			 throw new ScenariosInitException(ExceptionType.ScenarioXMLError);
    		 }
    	 }
    	 
    	 if(generalOptions.containsKey("RampUpSeconds")){
    		 try{
    			 double doubleValue = Double.parseDouble(generalOptions.get("RampUpSeconds"));
    			 int rounded = (int) Math.round(doubleValue);
    			 if(rounded < 0){
    				 broken("Ramp up seconds time must be a valid number not a negative. Current value : " + generalOptions.get("RampUpSeconds"), BrokenScenarioListener.Reason.UnacceptableAttribute);
    				 throw new ScenariosInitException(ExceptionType.ScenarioXMLError);
    			 }
    		 }
    		 catch(NumberFormatException ex){
    			 broken("Ramp up seconds must be integer. Current value : " + generalOptions.get("RampUpSeconds"), BrokenScenarioListener.Reason.UnacceptableAttribute);
    			 throw new ScenariosInitException(ExceptionType.ScenarioXMLError);
    		 }
    	 }
    	 
    	 if(generalOptions.containsKey("MaxRampUpTime")){
    		 try{
    			 double doubleValue = Double.parseDouble(generalOptions.get("MaxRampUpTime"));
    			 int rounded = (int) Math.round(doubleValue);
    			 if(rounded < 0){
    				 broken("Max ramp up time must be a valid number not a negative. Current value : " + generalOptions.get("MaxRampUpTime"), BrokenScenarioListener.Reason.UnacceptableAttribute);
    				 throw new ScenariosInitException(ExceptionType.ScenarioXMLError);
    			 }
    		 }
    		 catch(NumberFormatException ex){
    			 broken("Max ramp up time must be integer. Current value : " + generalOptions.get("MaxRampUpTime"), BrokenScenarioListener.Reason.UnacceptableAttribute);
    			 throw new ScenariosInitException(ExceptionType.ScenarioXMLError);
    		 }
    	 }
    	 
		 // Each TestcasePerIteration carries its own options map; the same keys are checked as at
		 // scenario level, plus InitialRampUpDelay, which the scenario-level block does not read.
		 for (Iteration iter : scenario.iterations) {
			
			 for (TestcasePerIteration testcase :  iter.testcases){
				 HashMap<String, String> options = testcase.options;
				 if(options.containsKey("RampDownUsers")){
		    		 try{
		    			 int rampDownUsers = Integer.parseInt(options.get("RampDownUsers"));
		    			 if(rampDownUsers < 0){
		    				 broken("Ramp down users must be a valid number not a negative. Current value : " + options.get("RampDownUsers"), BrokenScenarioListener.Reason.UnacceptableAttribute);
		    				throw new ScenariosInitException(ExceptionType.ScenarioXMLError);
		    			 }
		    		 }
		    		 catch(NumberFormatException ex){
		    			 broken("Ramp down users must be integer. Current value : " + options.get("RampDownUsers"), BrokenScenarioListener.Reason.UnacceptableAttribute);
		    			throw new ScenariosInitException(ExceptionType.ScenarioXMLError);
		    		 }
		    	 }
		         if(options.containsKey("RampDownSeconds")){
		    		 try{
		    			 double doubleValue = Double.parseDouble(options.get("RampDownSeconds"));
		    			 int rounded = (int) Math.round(doubleValue);
		    			 if(rounded < 0){
		    				 broken("Ramp down seconds must be a valid number not a negative. Current value : " + options.get("RampDownSeconds"), BrokenScenarioListener.Reason.UnacceptableAttribute);
		    				throw new ScenariosInitException(ExceptionType.ScenarioXMLError);
		    			 }
		    		 }
		    		 catch(NumberFormatException ex){
		    			 broken("Ramp down seconds must be integer. Current value : " + options.get("RampDownSeconds"), BrokenScenarioListener.Reason.UnacceptableAttribute);
		    			throw new ScenariosInitException(ExceptionType.ScenarioXMLError);
		    		 }
		    	 }
		         
		         if(options.containsKey("MaxRampDownTime")){
		    		 try{
		    			 double doubleValue = Double.parseDouble(options.get("MaxRampDownTime"));
		    			 int rounded = (int) Math.round(doubleValue);
		    			 if(rounded < 0){
		    				 broken("Max ramp down time must be a valid number not a negative. Current value : " + options.get("MaxRampDownTime"), BrokenScenarioListener.Reason.UnacceptableAttribute);
		    				throw new ScenariosInitException(ExceptionType.ScenarioXMLError);
		    			 }
		    		 }
		    		 catch(NumberFormatException ex){
		    			 broken("Max ramp down time must be integer. Current value : " + options.get("MaxRampDownTime"), BrokenScenarioListener.Reason.UnacceptableAttribute);
		    			throw new ScenariosInitException(ExceptionType.ScenarioXMLError);
		    		 }
		    	 }
		         
		         if(options.containsKey("RampUpUsers")){
		    		 try{
		    			 int rampUpUsers = Integer.parseInt(options.get("RampUpUsers"));
		    			 if(rampUpUsers < 0){
		    				 broken("Ramp up users must be a valid number not a negative. Current value : " + options.get("RampUpUsers"), BrokenScenarioListener.Reason.UnacceptableAttribute);
		    				throw new ScenariosInitException(ExceptionType.ScenarioXMLError);
		    			 }
		    		 }
		    		 catch(NumberFormatException ex){
		    			 broken("Ramp up users must be integer. Current value : " + options.get("RampUpUsers"), BrokenScenarioListener.Reason.UnacceptableAttribute);
		    			throw new ScenariosInitException(ExceptionType.ScenarioXMLError);
		    		 }
		    	 }
		         
		         // InitialRampUpDelay is only checked per test case; like the other time values it
		         // is rounded first, so "0.3" passes as 0.
		         if(options.containsKey("InitialRampUpDelay")){
		    		 try{
		    			 double doubleValue = Double.parseDouble(options.get("InitialRampUpDelay"));
		    			 int rounded = (int) Math.round(doubleValue);
		    			 if(rounded < 0){
		    				 broken("Initial ramp up must be a valid number not a negative. Current value : " + options.get("InitialRampUpDelay"), BrokenScenarioListener.Reason.UnacceptableAttribute);
		    				throw new ScenariosInitException(ExceptionType.ScenarioXMLError);
		    			 }
		    		 }
		    		 catch(NumberFormatException ex){
		    			 broken("Initial ramp up delay must be integer. Current value : " + options.get("InitialRampUpDelay"), BrokenScenarioListener.Reason.UnacceptableAttribute);
		    			throw new ScenariosInitException(ExceptionType.ScenarioXMLError);
		    		 }
		    	 }
		         
		         if(options.containsKey("RampUpSeconds")){
		    		 try{
		    			 double doubleValue = Double.parseDouble(options.get("RampUpSeconds"));
		    			 int rounded = (int) Math.round(doubleValue);
		    			 if(rounded < 0){
		    				 broken("Ramp up seconds must be a valid number not a negative. Current value : " + options.get("RampUpSeconds"), BrokenScenarioListener.Reason.UnacceptableAttribute);
		    				throw new ScenariosInitException(ExceptionType.ScenarioXMLError);
		    			 }
		    		 }
		    		 catch(NumberFormatException ex){
		    			 broken("Ramp up seconds must be integer. Current value : " + options.get("RampUpSeconds"), BrokenScenarioListener.Reason.UnacceptableAttribute);
		    			throw new ScenariosInitException(ExceptionType.ScenarioXMLError);
		    		 }
		    	 }
		         
		         if(options.containsKey("MaxRampUpTime")){
		    		 try{
		    			 double doubleValue = Double.parseDouble(options.get("MaxRampUpTime"));
		    			 int rounded = (int) Math.round(doubleValue);
		    			 if(rounded < 0){
		    				 broken("Max ramp up must be a valid number not a negative. Current value : " + options.get("MaxRampUpTime"), BrokenScenarioListener.Reason.UnacceptableAttribute);
		    				throw new ScenariosInitException(ExceptionType.ScenarioXMLError);
		    			 }
		    		 }
		    		 catch(NumberFormatException ex){
		    			 broken("Max ramp up time must be integer. Current value : " + options.get("MaxRampUpTime"), BrokenScenarioListener.Reason.UnacceptableAttribute);
		    			throw new ScenariosInitException(ExceptionType.ScenarioXMLError);
		    		 }
		    	 }
			 }
		 }

    }
    
    /**
     * Cloud names must be non-empty and use only the characters NodeNameMatch allows; the explicit
     * empty test is needed because that pattern itself matches an empty string. Duplicate cloud
     * names are not looked for here.
     */
    private void verifyClouds(ArrayList<Cloud> clouds) throws ScenariosInitException {
        for (Cloud cloud : clouds) {
            if (cloud.name == null || cloud.name.equals("")) {
                broken("There is a cloud without a name. Clouds must have a name.", BrokenScenarioListener.Reason.UnacceptableName);
                throw new ScenariosInitException(ExceptionType.ScenarioXMLError);
            } else if (!cloud.name.matches(NodeNameMatch)) {
                broken("Cloud's name must be only letters, numbers, underscores, or hyphen : " + cloud.name, BrokenScenarioListener.Reason.UnacceptableName);
                throw new ScenariosInitException(ExceptionType.ScenarioXMLError);
            }
        }
    }

    /**
     * Iteration names must be unique across the scenario, and within one iteration no
     * TestcasePerIteration may appear twice, where sameness is decided by that class's equals and
     * hashCode.
     */
    private void verifyIterations(ArrayList<Iteration> iterations) throws ScenariosInitException {
        HashSet<String> iterNames = new HashSet<>();
        for (Iteration iter : iterations) {
            // A null iteration name is tracked like any other, since HashSet holds one null, so
            // two unnamed iterations also count as duplicates.
            if (iterNames.contains(iter.name)) {
                String issue = "Two iterations with same name \"" + iter.name + "\".\n Iteration names should be unique ";
                broken(issue, BrokenScenarioListener.Reason.XMLSyntax);
                throw new ScenariosInitException(issue, ExceptionType.InitError);
            }
            iterNames.add(iter.name);

            // One-based position of the entry in iter.testcases, used only in the error text; e.g.
            // a null third entry is reported as number 3.
            int testcase = 0;

            // Created fresh for each iteration, so the same test case may appear in different
            // iterations.
            HashSet<TestcasePerIteration> testcases= new HashSet<>();


            for (TestcasePerIteration tcPerIter : iter.testcases) {

                if (testcases.contains(tcPerIter)){
                	broken("Iteration  " + iter.name + ".\n" + "Using the same testcase and location twice. Testcase/Location pair can only be used once per iteration", BrokenScenarioListener.Reason.MissingAttribute);
                    throw new ScenariosInitException(ExceptionType.ScenarioXMLError);
                }
                testcases.add(tcPerIter);

                testcase++;
                if (tcPerIter == null) {
                    broken("Iteration  " + iter.name + ".\n" + "Testcase number "+testcase+" doesn't have a name.", BrokenScenarioListener.Reason.MissingAttribute);
                    throw new ScenariosInitException(ExceptionType.ScenarioXMLError);
                }
            }

        }

    }

    /**
     * Runs the checks that need cross references: each test case named by an iteration must exist,
     * every DPL argument in any call must name a defined DPL, and each iteration needs a
     * controller. It reads tc.test without a null test, which verifyTestcase guarantees, so
     * verifyScenarioSemantic must have passed first. Unlike the semantic pass, it neither resets
     * nor delivers warnings.
     */
    public void verifyScenarioLinks(Scenario scenario) throws ScenariosInitException {

        verifyTestcasesLink(scenario);
        verifyCallsDPL(scenario.setup, "Scenario setup", scenario.dpls);
        verifyCallsDPL(scenario.teardown, "Scenario teardonw", scenario.dpls);

        // Every template is checked, including ones no iteration uses; the labels name the
        // template and block for the error text.
        for (Testcase tc : scenario.testcases.values()) {
            verifyCallsDPL(tc.setup, tc.name + " setup", scenario.dpls);
            verifyCallsDPL(tc.teardown, tc.name + " teardown", scenario.dpls);
            verifyCallsDPL(tc.test.setup, tc.name + " test setup", scenario.dpls);
            verifyCallsDPL(tc.test.teardown, tc.name + " test teardown", scenario.dpls);
            verifyCallsDPL(tc.test.runs, tc.name + " test", scenario.dpls);
        }

        // Controllers come last, so a missing template or DPL is reported before a missing
        // controller.
        verifyControllers(scenario);
    }

    /**
     * The check depends on the scenario type: load tests ask scenario.getController for each
     * iteration, functional scenarios read iter.controller directly, and any other type is not
     * checked.
     */
    private void verifyControllers(Scenario scenario) throws ScenariosInitException {
        if (scenario.scenarioType == Scenario.ScenarioType.Loadtest) {
            for (Iteration iter : scenario.iterations) {
                if (scenario.getController(iter) == null) {
                    String error = "Missing controller for iteration " + iter.name;
                    broken(error, BrokenScenarioListener.Reason.MissingResource);
                    throw new ScenariosInitException(error, ScenariosInitException.ExceptionType.ScenarioXMLError);
                }
            }
        }
        if(scenario.scenarioType == Scenario.ScenarioType.Functional){
        	 for (Iteration iter : scenario.iterations) {
        		 if (iter.controller == null){
        			String error = "Missing controller";
                     broken(error, BrokenScenarioListener.Reason.MissingResource);
                     throw new ScenariosInitException(error, ExceptionType.ScenarioXMLError);
        		 }
        	 }
        }
    }

    /**
     * Matches each TestcasePerIteration.testcaseName against the keys of scenario.testcases; the
     * lookup is exact, so a name differing only in letter case fails.
     */
    private void verifyTestcasesLink(Scenario scenario) throws ScenariosInitException {
        HashMap<String, Testcase> testcases = scenario.testcases;
        for (Iteration iter : scenario.iterations) {
            for (TestcasePerIteration testcase : iter.testcases) {
                if (!testcases.containsKey(testcase.testcaseName)) {
                    broken("Test case template doesn't exists \"" + testcase.testcaseName + "\"", BrokenScenarioListener.Reason.MissingResource);
                    throw new ScenariosInitException(ScenariosInitException.ExceptionType.ScenarioXMLError);
                }
            }
        }
    }

    /**
     * Only a null name is rejected, so an empty name passes; with bundles in a HashSet, which
     * bundle fails first follows the set's order.
     */
    private void verifyBundles(HashSet<Bundle> bundles) throws ScenariosInitException {
        for (Bundle bundle : bundles) {
            if (bundle.name == null) {
                broken("Missing bundle name", BrokenScenarioListener.Reason.MissingAttribute);
                throw new ScenariosInitException(ScenariosInitException.ExceptionType.ScenarioXMLError);
            }
        }
    }

    /**
     * Letters, digits, hyphen and underscore, zero or more times, matched against the whole name
     * by String.matches; e.g. "node-1_a" passes while "node 1" or "node.1" fails.
     */
    private static final String NodeNameMatch = "[a-zA-Z0-9\\-_]*";

    /**
     * Node names must be unique and match NodeNameMatch; the duplicate test runs first, so a
     * repeated invalid name is reported as a duplicate rather than as a bad name.
     */
    private void verifyTestnodes(ArrayList<TestNode> nodes) throws ScenariosInitException {
        HashSet<String> names = new HashSet<String>();
        HashSet<String> urls = new HashSet<String>();
        for (TestNode node : nodes) {
            if (names.contains(node.name)) {
                broken("2 Nodes with same name: " + node.name, BrokenScenarioListener.Reason.DuplicateResource);
                throw new ScenariosInitException(ScenariosInitException.ExceptionType.ScenarioXMLError);
            }
            names.add(node.name);
            urls.add(node.url);

            if (!node.name.matches(NodeNameMatch)) {
                broken("Node name must be only letters, numbers, underscores, or hyphen : : " + node.name, BrokenScenarioListener.Reason.UnacceptableName);
                throw new ScenariosInitException(ScenariosInitException.ExceptionType.ScenarioXMLError);
            }

        }

    }

    /**
     * Resources are compared by the last path element only, so "lib/a.jar" and "ext/a.jar" count
     * as the same name and the second one fails.
     */
    private void verifyResources(ArrayList<Resource> resources) throws ScenariosInitException {
        HashSet<String> names = new HashSet<String>();
        for (Resource rsc : resources) {
            // File.getName returns the text after the last separator, or the whole path when there
            // is none.
            String rscName = new File(rsc.path).getName();
            if (names.contains(rscName)) {
                broken("2 Resources with same name: " + rscName, BrokenScenarioListener.Reason.DuplicateResource);
                throw new ScenariosInitException(ScenariosInitException.ExceptionType.ScenarioXMLError);
            }


            names.add(rscName);
        }
    }

    /**
     * Each DPL definition must have a name and no two may share one; those whose type is null also
     * go through verifyCall, which requires a lang type and checks their arguments, while typed
     * DPLs skip that step.
     */
    private void verifyDPLs(ArrayList<Call> calls) throws ScenariosInitException {
        HashSet<String> names = new HashSet<String>();
        int i = 0;
        for (Call call : calls) {
            // One-based and following the list order; it only feeds the error message.
            i++;
            if (call.name == null) {
                broken("DPL number " + i + " doesn't have a name", BrokenScenarioListener.Reason.MissingAttribute);
                throw new ScenariosInitException(ScenariosInitException.ExceptionType.ScenarioXMLError);
            }



            if (names.contains(call.name)) {
                broken("2 DPLs with same name " + call.name, BrokenScenarioListener.Reason.DuplicateResource);
                throw new ScenariosInitException(ScenariosInitException.ExceptionType.ScenarioXMLError);

            }
            names.add(call.name);
            if (call.type == null) {
                verifyCall(call, "DPLS");
            }
        }
    }

    /**
     * dpls maps DPL names to definitions and is passed down unchanged so each argument can be
     * looked up by name.
     */
    private void verifyCallsDPL(ArrayList<Call> calls, String from, HashMap dpls) throws ScenariosInitException {
        for (Call call : calls) {
            verifyCallDPL(call, from, dpls);
        }
    }

    /**
     * from labels where the calls came from in error messages; an empty list passes without a
     * check.
     */
    private void verifyCalls(ArrayList<Call> calls, String from) throws ScenariosInitException {
        for (Call call : calls) {
            verifyCall(call, from);
        }
    }

    private void verifyTestcases(ArrayList<Testcase> testcases) throws ScenariosInitException {
        for (Testcase testcase : testcases) {
            verifyTestcase(testcase);
        }
    }

    /**
     * A template needs a name, an importance of exactly "normal", "high" or "low" (so "High" or
     * null fails) and a test; a test without steps only adds a warning. Then each call list of the
     * template and of its test is checked under a label naming the template.
     */
    private void verifyTestcase(Testcase tc) throws ScenariosInitException {
        if (tc.name == null) {
            broken("Scenario template should have a name", BrokenScenarioListener.Reason.MissingAttribute);
            throw new ScenariosInitException(ScenariosInitException.ExceptionType.ScenarioXMLError);
        }           
        if (tc.importance == null || (!("normal".equals(tc.importance))&& !("high".equals(tc.importance))&& !("low".equals(tc.importance)))) {
            broken("Testcase should have proper importance", BrokenScenarioListener.Reason.MissingAttribute);
            throw new ScenariosInitException(ScenariosInitException.ExceptionType.ScenarioXMLError);
        }        
        // This is the check verifyScenarioLinks depends on when it reads tc.test without testing
        // it.
        if (tc.test == null) {
            broken("Scenario template should have a test", BrokenScenarioListener.Reason.MissingResource);
            throw new ScenariosInitException(ScenariosInitException.ExceptionType.ScenarioXMLError);
        }
        if (tc.test.runs.isEmpty()) {
            warning("Testcase \"" + tc.name + "\" doesn't contains steps!");
        }
        verifyCalls(tc.setup, "\"" + tc.name + "\" Setup");
        verifyCalls(tc.teardown, "\"" + tc.name + "\" Teardown");
        verifyCalls(tc.test.setup, "\"" + tc.name + "\" Test Setup");
        verifyCalls(tc.test.teardown, "\"" + tc.name + "\" Test Teardwon");
        verifyCalls(tc.test.runs, "\"" + tc.name + "\" Test");
    }

    /**
     * Only the call's own top-level arguments are looked up; nested arguments are not walked here.
     */
    private void verifyCallDPL(Call call, String from, HashMap dpl) throws ScenariosInitException {
        for (Argument arg : call.args) {
            verifyArgumentDPL(call.name + " from \"" + from + "\"", arg, dpl);
        }
    }

    /**
     * A call needs a lang type; its arguments are then checked one by one under the label "name
     * from from", e.g. "login from Scenario Setup".
     */
    private void verifyCall(Call call, String from) throws ScenariosInitException {
        if (call.langtype == null) {

          broken("Call \"" + call.name + "\" from " + from + " without a lang type ", BrokenScenarioListener.Reason.MissingAttribute);
                throw new ScenariosInitException(ScenariosInitException.ExceptionType.ScenarioXMLError);
        }

        String name = call.name;
        for (Argument arg : call.args) {

            verifyArgument(name + " from " + from, arg);
        }
    }

    /**
     * An argument is either a DPL reference or a plain value: a DPL argument may not also carry a
     * value, and a plain one may not carry nested arguments. Nested arguments themselves are not
     * checked in turn.
     */
    private void verifyArgument(String call, Argument sArg) throws ScenariosInitException {
        if (sArg.dpl != null && sArg.value != null) {
            broken("In Call " + call + " DPL argument (" + sArg.dpl + ") should not have a value " + sArg.value, BrokenScenarioListener.Reason.XMLSyntax);
                throw new ScenariosInitException(ScenariosInitException.ExceptionType.ScenarioXMLError);
        }
        if (sArg.dpl != null && sArg.method == null) {
            broken("In Call " + call + " DPL argument (" + sArg.dpl + ") should have a method", BrokenScenarioListener.Reason.MissingAttribute);
        }
        if (sArg.dpl == null && sArg.arguments != null) {
        	
            broken("In Call " + call + " Plain argument (" + sArg.name + ") should not have internal arguments", BrokenScenarioListener.Reason.XMLSyntax);
                throw new ScenariosInitException(ScenariosInitException.ExceptionType.ScenarioXMLError);
        }
    }

    /**
     * Arguments without a dpl reference are skipped; the rest must name a key present in dpls,
     * compared exactly.
     */
    private void verifyArgumentDPL(String call, Argument sArg, HashMap dpls) throws ScenariosInitException {
        if (sArg.dpl != null) {
            if (!dpls.containsKey(sArg.dpl)) {
                broken("In Call " + call + ". DPL doesn't exists \"" + sArg.dpl + "\"", BrokenScenarioListener.Reason.MissingResource);
                throw new ScenariosInitException(ScenariosInitException.ExceptionType.ScenarioXMLError);

            }
        }
    }
}

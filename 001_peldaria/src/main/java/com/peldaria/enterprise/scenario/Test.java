/*
 * Test groups calls into setup, run and teardown lists, all created empty so callers can append
 * without null checks.
 */
package com.peldaria.enterprise.scenario;

import java.io.Serializable;
import java.util.ArrayList;

public class Test implements Serializable {
    	public String name;
        public ArrayList<Call> setup;
        public ArrayList<Call> runs;
        public ArrayList<Call> teardown;
        
        public Test(){
        	this.setup = new ArrayList<>();
        	this.runs = new ArrayList<>();
        	this.teardown = new ArrayList<>();
        }
}

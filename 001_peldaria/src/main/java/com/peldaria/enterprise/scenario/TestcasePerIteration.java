package com.peldaria.enterprise.scenario;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Objects;

/**
 * A testcase as one iteration runs it: users in total or per location, and its options. Two
 * entries are equal when they name the same testcase at the same locations, so an iteration can
 * find a testcase/location pair used twice.
 */
public class TestcasePerIteration implements Serializable {

	public String testcaseName;
	public Integer users;
	public HashMap<String, Integer> usersPerLocation;
	public HashMap<String, String> options;

	public TestcasePerIteration() {
		this.usersPerLocation = new HashMap<>();
		this.options = new HashMap<>();
	}

	/**
	 * The copy has its own maps, so changing it leaves this entry as it is.
	 */
	public TestcasePerIteration cloneTestcasePerIteration() {
		TestcasePerIteration clone = new TestcasePerIteration();
		clone.testcaseName = testcaseName;
		// putAll copies the entries; the Integer and String values are immutable, so the clone
		// shares nothing changeable.
		clone.users = users;
		clone.usersPerLocation.putAll(usersPerLocation);
		clone.options.putAll(options);
		return clone;
	}

	@Override
	public int hashCode() {
		// Hashes only the testcase name and location names, matching equals; user counts and
		// options don't count. Changing the location keys of an entry held in a hash set changes
		// its hash.
		return Objects.hash(testcaseName, usersPerLocation.keySet());
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		final TestcasePerIteration other = (TestcasePerIteration) obj;
		return Objects.equals(this.testcaseName, other.testcaseName)
				&& this.usersPerLocation.keySet().equals(other.usersPerLocation.keySet());
	}

}

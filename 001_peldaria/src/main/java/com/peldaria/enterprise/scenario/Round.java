package com.peldaria.enterprise.scenario;

import java.io.Serializable;
import java.util.HashMap;

/**
 * One round of a controller: its goals (executions per user, minutes, total executions), an
 * optional while condition, and goals per testcase name. Unset goals stay null.
 */
public class Round implements Serializable {

	/**
	 * Null when the round has no while condition.
	 */
	public Argument condition;
	/**
	 * Integer rather than int, so an unset goal is null and not 0.
	 */
	public Integer executionPerUser;
	public Integer minutes;
	public Integer totalExecutions;
	public HashMap<String, Integer> totalTestcasesExecutions;
	public HashMap<String, Integer> userTestcasesGoals;

	public Round() {
		this.totalTestcasesExecutions = new HashMap<>();
		this.userTestcasesGoals = new HashMap<>();
	}

}

/*
 * Maps one iteration row that belongs to a UTPScenarioExecution, names it through a Definition and
 * points lazily to its summary and details elements. The id is supplied by the caller through the
 * constructor rather than generated. position is the sort key UTPScenarioExecution uses for its
 * ordered iteration list.
 */
package com.peldaria.utp.persistence.entitites;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

/**
 * One iteration of an execution, keyed by UTPEntitiesGenerator.getIterationId; its details tree
 * holds the testcase executions and its summary tree the figures over time.
 */
@Entity
public class UTPIterationPerExecution {

	@Id
	private int iterationPerExecutionID;

	/**
	 * Owning side of UTPScenarioExecution's iteration list: only this field writes the
	 * ScenarioExecution column, so an iteration appears in that list after setScenarioExecution,
	 * not after being added to the list.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ScenarioExecution")
	private UTPScenarioExecution scenarioExecution;

	private int position;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "IterationName")
	private Definition iterationName;

	private int duration;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "Summary")
	private SummaryElement summary;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "Details")
	private DetailedElement details;

	protected UTPIterationPerExecution() {
	}

	public UTPIterationPerExecution(int id) {
		this.iterationPerExecutionID = id;
	}

	public Integer getIterationPerExecutionID() {
		return iterationPerExecutionID;
	}

	public void setScenarioExecution(UTPScenarioExecution execution) {
		this.scenarioExecution = execution;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public Definition getIterationName() {
		return iterationName;
	}

	public void setIterationName(Definition name) {
		this.iterationName = name;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public SummaryElement getSummary() {
		return summary;
	}

	public DetailedElement getDetails() {
		return details;
	}

	public void setDetails(DetailedElement details) {
		this.details = details;
	}
}

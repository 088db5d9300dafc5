/*
 * Maps one scenario run: its start date as a long, its path, name and type as Definition rows, its
 * anchor, and the iterations and nodes that point back to it. Both lists are inverse sides, filled
 * from the iteration and node rows and sorted by the database on position and nodePerScenarioID.
 */
package com.peldaria.utp.persistence.entitites;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;

/**
 * One run of a scenario, keyed by UTPEntitiesGenerator.getScenarioExecutionID of its start time.
 */
@Entity
public class UTPScenarioExecution {

	/**
	 * Assigned only through the public constructor and never generated, so the caller must keep
	 * ids unique.
	 */
	@Id
	private int scenarioExecutionID;

	private long scenarioExecutionDate;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ScenarioPath")
	private Definition scenarioPath;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ScenarioName")
	private Definition scenarioName;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ScenarioType")
	private Definition scenarioType;

	// loaded with the execution: the result logger hands it to several sessions at once, which an
	// uninitialized proxy can't join
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "Anchor")
	private Anchor anchor;

	/**
	 * Inverse side: adding to this list alone writes nothing, because the iteration's own
	 * setScenarioExecution sets the column.
	 */
	@OneToMany(mappedBy = "scenarioExecution")
	@OrderBy("position")
	private List<UTPIterationPerExecution> iterationPerExecutionList = new ArrayList<UTPIterationPerExecution>();

	@OneToMany(mappedBy = "scenarioExecution")
	@OrderBy("nodePerScenarioID")
	private List<NodePerScenario> nodePerScenarioList = new ArrayList<NodePerScenario>();

	/**
	 * No-argument constructor for the persistence provider.
	 */
	protected UTPScenarioExecution() {
	}

	public UTPScenarioExecution(int id) {
		this.scenarioExecutionID = id;
	}

	public long getScenarioExecutionDate() {
		return scenarioExecutionDate;
	}

	public void setScenarioExecutionDate(long date) {
		this.scenarioExecutionDate = date;
	}

	public void setScenarioPath(Definition path) {
		this.scenarioPath = path;
	}

	public Definition getScenarioName() {
		return scenarioName;
	}

	public void setScenarioName(Definition name) {
		this.scenarioName = name;
	}

	public Definition getScenarioType() {
		return scenarioType;
	}

	public Anchor getAnchor() {
		return anchor;
	}

	public void setAnchor(Anchor anchor) {
		this.anchor = anchor;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<UTPIterationPerExecution> getUTPIterationPerExecutionList() {
		return iterationPerExecutionList;
	}

	public List<NodePerScenario> getNodePerScenarioList() {
		return nodePerScenarioList;
	}
}

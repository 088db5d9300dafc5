/*
 * Maps one node's part in a scenario execution. It has a generated key plus lazy owning links to
 * the execution, the NodeDefinition, a location Definition and the DetailedElement heading that
 * node's details. Every link is set through its own setter, and only the scenario execution has no
 * getter here.
 */
package com.peldaria.utp.persistence.entitites;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

/**
 * A test node taking part in an execution, at a location, with the element holding its logs.
 */
@Entity
public class NodePerScenario {

	/**
	 * Identity key, null until the row is flushed.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer nodePerScenarioID;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ScenarioExecution")
	private UTPScenarioExecution scenarioExecution;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "NodeDefinition")
	private NodeDefinition nodeDefinition;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "Location")
	private Definition location;

	/**
	 * Owning link through the Details column. DetailedElement has no field pointing back, so the
	 * node's details are only found from this side.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "Details")
	private DetailedElement details;

	public Integer getNodePerScenarioID() {
		return nodePerScenarioID;
	}

	public void setScenarioExecution(UTPScenarioExecution execution) {
		this.scenarioExecution = execution;
	}

	public NodeDefinition getNodeDefinition() {
		return nodeDefinition;
	}

	public void setNodeDefinition(NodeDefinition node) {
		this.nodeDefinition = node;
	}

	public Definition getLocation() {
		return location;
	}

	public void setLocation(Definition location) {
		this.location = location;
	}

	public DetailedElement getDetails() {
		return details;
	}

	public void setDetails(DetailedElement details) {
		this.details = details;
	}
}

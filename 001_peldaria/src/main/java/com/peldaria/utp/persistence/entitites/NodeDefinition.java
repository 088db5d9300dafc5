/*
 * Maps a test node row that holds a name and a url, under a key the caller supplies rather than
 * one the database generates.
 */
package com.peldaria.utp.persistence.entitites;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * A test node, keyed by UTPEntitiesGenerator.getNodeDefinitionId of its name and url.
 */
@Entity
public class NodeDefinition {

	/**
	 * Primitive int, so never null. getNodeDefinitionID boxes it into an Integer.
	 */
	@Id
	private int nodeDefinitionID;

	private String name;

	private String url;

	protected NodeDefinition() {
	}

	public NodeDefinition(int id) {
		this.nodeDefinitionID = id;
	}

	public Integer getNodeDefinitionID() {
		return nodeDefinitionID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}

/*
 * Stores an attribute's value as a reference to a Definition row, keyed by the attribute's own id.
 */
package com.peldaria.utp.persistence.entitites;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;

/**
 * The value of an attribute as a definition (a failure text, a String or Integer integration).
 */
@Entity
public class DetailedTypeDefinition {

	/**
	 * Nothing generates this key. It must be set to the attribute's id, through the constructor or
	 * setDetailedElementAttributeID, before the row is persisted. Unlike the blob rows, it can be
	 * assigned after a public no-argument construction.
	 */
	@Id
	private Integer detailedElementAttributeID;

	@OneToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "DetailedElementAttributeID", insertable = false, updatable = false)
	private DetailedElementAttribute detailedElementAttribute;

	/**
	 * Lazy link through the Definition column, so getDefinition may return a proxy that needs an
	 * open session to read.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "Definition")
	private Definition definition;

	public DetailedTypeDefinition() {
	}

	public DetailedTypeDefinition(Integer attributeId) {
		this.detailedElementAttributeID = attributeId;
	}

	public void setDetailedElementAttributeID(Integer attributeId) {
		this.detailedElementAttributeID = attributeId;
	}

	public Definition getDefinition() {
		return definition;
	}

	public void setDefinition(Definition definition) {
		this.definition = definition;
	}

	/**
	 * Fills the read-only join object only. The key column is still taken from
	 * detailedElementAttributeID.
	 */
	public void setDetailedElementAttribute(DetailedElementAttribute attribute) {
		this.detailedElementAttribute = attribute;
	}
}

/*
 * Holds the typed details of a step element in a row keyed by that element's id. Success,
 * duration, size and a summary flag are stored as primitives. Engine, script name and string index
 * are lazy links to Definition rows. Only success, duration and size have getters here.
 */
package com.peldaria.utp.persistence.entitites;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;

/**
 * The details of one step execution.
 */
@Entity
public class DetailedTypeStep {

	/**
	 * Not generated: it is set from the element's id with setDetailedElementID, and reused
	 * read-only by the DetailedElementID join column.
	 */
	@Id
	private Integer detailedElementID;

	@OneToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "DetailedElementID", insertable = false, updatable = false)
	private DetailedElement detailedElement;

	/**
	 * Lazy links with setters only, so this class never reads them back.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "Engine")
	private Definition engine;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ScriptName")
	private Definition scriptName;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "StringIndex")
	private Definition stringIndex;

	private boolean success;

	private int durationValue;

	private int sizeValue;

	/**
	 * Primitive, so false until setIsSummary(true). This class has no getter for it.
	 */
	private boolean isSummary;

	public void setDetailedElementID(Integer id) {
		this.detailedElementID = id;
	}

	public void setDetailedElement(DetailedElement element) {
		this.detailedElement = element;
	}

	public void setEngine(Definition engine) {
		this.engine = engine;
	}

	public void setScriptName(Definition scriptName) {
		this.scriptName = scriptName;
	}

	public void setStringIndex(Definition stringIndex) {
		this.stringIndex = stringIndex;
	}

	public boolean getSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public int getDurationValue() {
		return durationValue;
	}

	public void setDurationValue(int duration) {
		this.durationValue = duration;
	}

	public int getSizeValue() {
		return sizeValue;
	}

	public void setSizeValue(int size) {
		this.sizeValue = size;
	}

	public void setIsSummary(boolean isSummary) {
		this.isSummary = isSummary;
	}
}

/*
 * Holds the typed details of a testcase element in a row keyed by that element's id. Success,
 * duration, size, offset and type are primitives, so unset values read back as false, 0 or the
 * null character. The output and error storage kinds are Character wrappers that stay null until
 * set. Author, iteration and node are lazy links to other rows.
 */
package com.peldaria.utp.persistence.entitites;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;

/**
 * The details of one testcase execution: result, duration, size, offset in seconds from the
 * logger's start, how its output and error logs were stored, on which node and iteration.
 */
@Entity
public class DetailedTypeTestcase {

	/**
	 * Not generated: setDetailedElementID copies the element's id in, and the DetailedElementID
	 * join column reuses it read-only.
	 */
	@Id
	private Integer detailedElementID;

	/**
	 * Lazy, so getDetailedElement may return a proxy that needs an open session to read.
	 */
	@OneToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "DetailedElementID", insertable = false, updatable = false)
	private DetailedElement detailedElement;

	private boolean success;

	private int durationValue;

	private int sizeValue;

	/** OFFSET is a reserved word in MariaDB, so the column name is quoted. */
	@Column(name = "`Offset`")
	private int offset;

	/**
	 * Character wrappers: the char setters autobox, so null means the field was never set or the
	 * column holds null.
	 */
	private Character outputType;

	private Character errrorType;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "Author")
	private Definition author;

	/**
	 * Lazy owning links. author and iterationPerExecution have setters only, while
	 * getNodeDefinition may return a proxy.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "IterationPerExecution")
	private UTPIterationPerExecution iterationPerExecution;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "NodeDefinition")
	private NodeDefinition nodeDefinition;

	private char type;

	public Integer getDetailedElementID() {
		return detailedElementID;
	}

	public void setDetailedElementID(Integer id) {
		this.detailedElementID = id;
	}

	public DetailedElement getDetailedElement() {
		return detailedElement;
	}

	public void setDetailedElement(DetailedElement element) {
		this.detailedElement = element;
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

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public Character getOutputType() {
		return outputType;
	}

	public void setOutputType(char type) {
		this.outputType = type;
	}

	public Character getErrrorType() {
		return errrorType;
	}

	public void setErrrorType(char type) {
		this.errrorType = type;
	}

	public void setAuthor(Definition author) {
		this.author = author;
	}

	public void setIterationPerExecution(UTPIterationPerExecution iteration) {
		this.iterationPerExecution = iteration;
	}

	public NodeDefinition getNodeDefinition() {
		return nodeDefinition;
	}

	public void setNodeDefinition(NodeDefinition node) {
		this.nodeDefinition = node;
	}

	public char getType() {
		return type;
	}

	public void setType(char type) {
		this.type = type;
	}
}

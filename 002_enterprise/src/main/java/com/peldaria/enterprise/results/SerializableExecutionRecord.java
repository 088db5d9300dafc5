package com.peldaria.enterprise.results;

import java.io.Serializable;

/**
 * A testcase execution queued for the console when it acts as proxy: the record in serialized
 * form with the ids the console stores it under.
 */
public class SerializableExecutionRecord implements Serializable {

	/** The serialized TestcaseExecutionRecord. */
	public byte[] record;
	/** The bytes of the record, counted against what one batch for the console may hold. */
	public int size;
	/** The definition id of the testcase. */
	public int testcase;
	/**
	 * Boxed, so it stays null until set, unlike the int fields, which default to 0.
	 */
	public Integer nodeId;
	/** Milliseconds from the logger's start to the execution. */
	public int offset;
	/** The testcase's toplevel element, where its executions hang. */
	public Integer detailedElementId;

}

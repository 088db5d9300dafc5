package com.peldaria.utp.persistence.entitites;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;

/**
 * Links the summary element counting one failure text (the child, whose id this link shares)
 * to the testcase or step summary it failed in.
 */
@Entity
public class FailSummaryElement {

	/**
	 * Not generated: it equals the id of the linked summary element.
	 */
	@Id
	private Integer child;

	/**
	 * Read-only join over the key column; the link's element follows child.
	 */
	@OneToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "Child", insertable = false, updatable = false)
	private SummaryElement summaryElement;

	/**
	 * Owning side of the parent's fail list, which orders by child.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "Parent")
	private SummaryElement parent;

	/**
	 * The failure text, loaded lazily.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "Failure")
	private Definition failure;

	public SummaryElement getSummaryElement() {
		return summaryElement;
	}

	public Definition getFailure() {
		return failure;
	}
}

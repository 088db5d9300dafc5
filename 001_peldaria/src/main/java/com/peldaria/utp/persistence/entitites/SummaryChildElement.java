package com.peldaria.utp.persistence.entitites;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;

/**
 * Links a summary element (the child, whose id this link shares) to its parent, typed by a
 * definition such as Global, Testcase, a testcase, step or request name.
 */
@Entity
public class SummaryChildElement {

	/**
	 * Not generated: it equals the child summary element's id.
	 */
	@Id
	private Integer child;

	/**
	 * Read-only join over the key column; the element follows child.
	 */
	@OneToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "Child", insertable = false, updatable = false)
	private SummaryElement summaryElement;

	/**
	 * Owning side of the parent's child list, which orders by child.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "Parent")
	private SummaryElement parent;

	/**
	 * Lazy, unlike the eager type of DetailedElementChild. Read it while the session is open.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "Type")
	private Definition type;

	public Integer getChild() {
		return child;
	}

	public SummaryElement getSummaryElement() {
		return summaryElement;
	}

	public Definition getType() {
		return type;
	}
}

package com.peldaria.utp.persistence.entitites;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;

/**
 * Links a details element (the child, whose id this link shares) to its parent, typed by a
 * definition such as a testcase, step or request name.
 */
@Entity
public class DetailedElementChild {

	/**
	 * Not generated. It must be set to the child element's id, through the constructor or
	 * setChild, before persisting. It is the only field that writes the Child column.
	 */
	@Id
	private Integer child;

	// child and type are loaded with the link: the result logger hands the testcases' elements
	// and types to several sessions at once, which an uninitialized proxy can't join
	@OneToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "Child", insertable = false, updatable = false)
	private DetailedElement detailedElement;

	/**
	 * Owning side of the parent's child list; setParent alone stores the link.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "Parent")
	private DetailedElement parent;

	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "Type")
	private Definition type;

	public DetailedElementChild() {
	}

	public DetailedElementChild(Integer child) {
		this.child = child;
	}

	public Integer getChild() {
		return child;
	}

	public void setChild(Integer child) {
		this.child = child;
	}

	public DetailedElement getDetailedElement() {
		return detailedElement;
	}

	/**
	 * Changes only the in-memory reference. The Child column comes from child.
	 */
	public void setDetailedElement(DetailedElement element) {
		this.detailedElement = element;
	}

	public void setParent(DetailedElement parent) {
		this.parent = parent;
	}

	public Definition getType() {
		return type;
	}

	public void setType(Definition type) {
		this.type = type;
	}
}

/*
 * Maps one row of the details tree and gives access to the rows that hang off it. The link to the
 * parent is kept on the child side, in a DetailedElementChild keyed by this element's id. So
 * getDetailedElementChild reaches upward, and getDetailedElementChildList, ordered by that key,
 * reaches downward. Attributes and custom attributes come back in id order. Each typed details row
 * (testcase, step, request) uses this element's id as its key and is reached through its own
 * one-to-one field.
 */
package com.peldaria.utp.persistence.entitites;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.OrderBy;

/**
 * A node of the details tree (an iteration's holders, a testcase, step or request execution, a
 * test node's logs): its children, its attributes and, for executions, its typed details.
 */
@Entity
public class DetailedElement {

	/**
	 * The database fills this identity key on insert, so it stays null until the entity is
	 * persisted and flushed. The typed details rows take this value as their own key, so they can
	 * only be built after that.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer detailedElementID;

	/**
	 * Owning side of the Anchor link. setAnchor writes this column, and this class has no getter
	 * for it.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "Anchor")
	private Anchor anchor;

	/** The link to this element from its parent. */
	@OneToOne(mappedBy = "detailedElement")
	private DetailedElementChild detailedElementChild;

	/**
	 * Inverse side, so a child is attached by setting DetailedElementChild.parent, not by adding
	 * to this list. Because it is ordered by child, which is the child element's own id, children
	 * read back in id order.
	 */
	@OneToMany(mappedBy = "parent")
	@OrderBy("child")
	private List<DetailedElementChild> detailedElementChildList = new ArrayList<DetailedElementChild>();

	/**
	 * Also inverse: an attribute joins this list by calling
	 * DetailedElementAttribute.setDetailedElement, and the list shows it only once reloaded.
	 */
	@OneToMany(mappedBy = "detailedElement")
	@OrderBy("detailedElementAttributeID")
	private List<DetailedElementAttribute> detailedElementAttributeList = new ArrayList<DetailedElementAttribute>();

	@OneToMany(mappedBy = "detailedElement")
	@OrderBy("customAttributeID")
	private List<CustomDetailedAttribute> customDetailedAttributeList = new ArrayList<CustomDetailedAttribute>();

	/**
	 * At most one testcase, one step and one request row can point here. A getter returns null
	 * when no row of its kind exists.
	 */
	@OneToOne(mappedBy = "detailedElement")
	private DetailedTypeTestcase detailedTypeTestcase;

	@OneToOne(mappedBy = "detailedElement")
	private DetailedTypeStep detailedTypeStep;

	@OneToOne(mappedBy = "detailedElement")
	private DetailedTypeRequest detailedTypeRequest;

	public Integer getDetailedElementID() {
		return detailedElementID;
	}

	public void setAnchor(Anchor anchor) {
		this.anchor = anchor;
	}

	public DetailedElementChild getDetailedElementChild() {
		return detailedElementChild;
	}

	public List<DetailedElementChild> getDetailedElementChildList() {
		return detailedElementChildList;
	}

	public List<DetailedElementAttribute> getDetailedElementAttributeList() {
		return detailedElementAttributeList;
	}

	public List<CustomDetailedAttribute> getCustomDetailedAttributeList() {
		return customDetailedAttributeList;
	}

	public DetailedTypeTestcase getDetailedTypeTestcase() {
		return detailedTypeTestcase;
	}

	public DetailedTypeStep getDetailedTypeStep() {
		return detailedTypeStep;
	}

	public DetailedTypeRequest getDetailedTypeRequest() {
		return detailedTypeRequest;
	}
}

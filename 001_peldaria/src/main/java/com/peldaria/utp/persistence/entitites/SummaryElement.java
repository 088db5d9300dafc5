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
import javax.persistence.OrderBy;

/**
 * A node of the summary tree (an iteration, Global, a location, the testcase holder, a
 * testcase, step, request or failure): its children, its results per offset, its failures and
 * its custom data.
 */
@Entity
public class SummaryElement {

	/**
	 * Generated on insert. Child, fail and result rows refer to it, so persist the element first.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer summaryElementID;

	/**
	 * Lazy: read the anchor only while the loading session is open.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "Anchor")
	private Anchor anchor;

	/**
	 * Ordered by child, the child element's id. All lists start empty, so they are never null on a
	 * new element.
	 */
	@OneToMany(mappedBy = "parent")
	@OrderBy("child")
	private List<SummaryChildElement> summaryChildElementList = new ArrayList<SummaryChildElement>();

	/** The results in ascending offset, so the last one is the last tick. */
	@OneToMany(mappedBy = "summaryElement")
	@OrderBy("offset")
	private List<ResultOnTime> resultOnTimeList = new ArrayList<ResultOnTime>();

	/**
	 * Failures are ordered by their summary element's id, not by failure text.
	 */
	@OneToMany(mappedBy = "parent")
	@OrderBy("child")
	private List<FailSummaryElement> failSummaryElementList = new ArrayList<FailSummaryElement>();

	/**
	 * Ordered by attribute id.
	 */
	@OneToMany(mappedBy = "summaryElement")
	@OrderBy("customAttributeID")
	private List<CustomSummaryAttribute> customSummaryAttributeList = new ArrayList<CustomSummaryAttribute>();

	public Integer getSummaryElementID() {
		return summaryElementID;
	}

	public Anchor getAnchor() {
		return anchor;
	}

	public List<SummaryChildElement> getSummaryChildElementList() {
		return summaryChildElementList;
	}

	public List<ResultOnTime> getResultOnTimeList() {
		return resultOnTimeList;
	}

	public List<FailSummaryElement> getFailSummaryElementList() {
		return failSummaryElementList;
	}

	public List<CustomSummaryAttribute> getCustomSummaryAttributeList() {
		return customSummaryAttributeList;
	}
}

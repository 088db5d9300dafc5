package com.peldaria.utp.persistence.entitites;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;

/**
 * Marks a summary attribute (whose id this row shares) of a summary element as custom data: the
 * attribute is named after the custom data, the type names the operation it counts (TypeInt).
 */
@Entity
public class CustomSummaryAttribute {

	/**
	 * Not generated; shares the summary attribute's id.
	 */
	@Id
	private Integer customAttributeID;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "SummaryElement")
	private SummaryElement summaryElement;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "Type")
	private Definition type;

	/**
	 * Read-only view of the id column; the row is joined to its SummaryAttribute through it.
	 */
	@OneToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CustomAttributeID", insertable = false, updatable = false)
	private SummaryAttribute summaryAttribute;

	public SummaryAttribute getSummaryAttribute() {
		return summaryAttribute;
	}

	public Definition getType() {
		return type;
	}
}

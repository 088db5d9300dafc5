package com.peldaria.utp.persistence.entitites;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;

/**
 * The value of a summary attribute as a whole number (a count: users, requests, failures).
 */
@Entity
public class TypeInt {

	/**
	 * The key is the summary attribute's own ID, so there is at most one whole-number value per
	 * attribute.
	 */
	@Id
	private Integer summaryAttributeID;

	/**
	 * The join column is read-only here. The stored key comes from summaryAttributeID alone, which
	 * must match this attribute's ID.
	 */
	@OneToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "SummaryAttributeID", insertable = false, updatable = false)
	private SummaryAttribute summaryAttribute;

	private int content;

	public int getContent() {
		return content;
	}
}

package com.peldaria.utp.persistence.entitites;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;

/**
 * The value of a summary attribute as a decimal number (a total time, a monitored resource).
 */
@Entity
public class TypeDouble {

	/**
	 * The key is the summary attribute's own ID, so there is at most one decimal value per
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

	private double content;

	public double getContent() {
		return content;
	}
}

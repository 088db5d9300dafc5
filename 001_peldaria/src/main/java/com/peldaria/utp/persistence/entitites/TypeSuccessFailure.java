/*
 * Shares its primary key with its summary attribute. The SummaryAttributeID column is both the id
 * and the join column, and the join is marked not insertable or updatable, so only the id field
 * writes that column.
 */
package com.peldaria.utp.persistence.entitites;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;

/**
 * The value of a summary attribute as counts of successes and failures.
 */
@Entity
public class TypeSuccessFailure {

	@Id
	private Integer summaryAttributeID;

	@OneToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "SummaryAttributeID", insertable = false, updatable = false)
	private SummaryAttribute summaryAttribute;

	private int success;

	private int failure;

	public int getSuccess() {
		return success;
	}

	public int getFailure() {
		return failure;
	}
}

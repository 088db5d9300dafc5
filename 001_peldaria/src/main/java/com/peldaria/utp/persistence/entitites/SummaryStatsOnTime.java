/*
 * Maps one row of avg, max and min figures, keyed by a database-generated identity and linked
 * lazily through the SummaryAttribute column to the attribute it describes. There are getters
 * only, so the three values are read from loaded rows and never set from code.
 */
package com.peldaria.utp.persistence.entitites;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

/**
 * Average, maximum and minimum of a summary attribute (a duration or size) at its offset.
 */
@Entity
public class SummaryStatsOnTime {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer summaryStatsOnTimeID;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "SummaryAttribute")
	private SummaryAttribute summaryAttribute;

	private double avg;

	private double max;

	private double min;

	public double getAvg() {
		return avg;
	}

	public double getMax() {
		return max;
	}

	public double getMin() {
		return min;
	}
}

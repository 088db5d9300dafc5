package com.peldaria.utp.persistence.entitites;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

/**
 * The default percentiles of a summary attribute (a duration or size) at its offset: P1 is the
 * 85th, P2 the 90th and P3 the 95th.
 */
@Entity
public class DefaultPercentil {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer defaultPercentilID;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "SummaryAttribute")
	private SummaryAttribute summaryAttribute;

	/**
	 * No setters: values are only read from the database.
	 */
	private double p1;

	private double p2;

	private double p3;

	public double getP1() {
		return p1;
	}

	public double getP2() {
		return p2;
	}

	public double getP3() {
		return p3;
	}
}

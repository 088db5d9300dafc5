/*
 * Maps one named figure of a ResultOnTime. A single value sits in a TypeInt, TypeDouble or
 * TypeSuccessFailure row that owns the link back here. Statistics and percentiles come instead as
 * lists of rows pointing at this attribute, each list ordered by its rows' ids. Every value link
 * is inverse, so the attribute must exist before its value rows can reference it.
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
 * A named figure of a result on time; its value sits in the Type* row that shares its id, or in
 * statistics and percentile rows.
 */
@Entity
public class SummaryAttribute {

	/**
	 * Identity key, null until flushed.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer summaryAttributeID;

	/**
	 * Lazy owning link with no accessor in this class.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ResultOnTime")
	private ResultOnTime resultOnTime;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "AttributeName")
	private Definition attributeName;

	/**
	 * A value getter returns null when no row of its kind exists.
	 */
	@OneToOne(mappedBy = "summaryAttribute")
	private TypeInt typeInt;

	@OneToOne(mappedBy = "summaryAttribute")
	private TypeDouble typeDouble;

	@OneToOne(mappedBy = "summaryAttribute")
	private TypeSuccessFailure typeSuccessFailure;

	@OneToMany(mappedBy = "summaryAttribute")
	@OrderBy("summaryStatsOnTimeID")
	private List<SummaryStatsOnTime> summaryStatsOnTimeList = new ArrayList<SummaryStatsOnTime>();

	/**
	 * Ordered by defaultPercentilID, so percentiles read back in id order.
	 */
	@OneToMany(mappedBy = "summaryAttribute")
	@OrderBy("defaultPercentilID")
	private List<DefaultPercentil> defaultPercentilList = new ArrayList<DefaultPercentil>();

	public Definition getAttributeName() {
		return attributeName;
	}

	public TypeInt getTypeInt() {
		return typeInt;
	}

	public TypeDouble getTypeDouble() {
		return typeDouble;
	}

	public TypeSuccessFailure getTypeSuccessFailure() {
		return typeSuccessFailure;
	}

	public List<SummaryStatsOnTime> getSummaryStatsOnTimeList() {
		return summaryStatsOnTimeList;
	}

	public List<DefaultPercentil> getDefaultPercentilList() {
		return defaultPercentilList;
	}
}

package com.peldaria.utp.persistence.entitites;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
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
 * The figures of a summary element at one offset (tick) of the iteration.
 */
@Entity
public class ResultOnTime {

	/**
	 * Generated on insert; null until persisted.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer resultOnTimeID;

	/**
	 * Owning side of the summary element's result list, which is ordered by offset.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "SummaryElement")
	private SummaryElement summaryElement;

	/** OFFSET is a reserved word in MariaDB, so the column name is quoted. */
	@Column(name = "`Offset`")
	private int offset;

	/**
	 * Inverse side, ordered by attribute id; the list starts empty, never null.
	 */
	@OneToMany(mappedBy = "resultOnTime")
	@OrderBy("summaryAttributeID")
	private List<SummaryAttribute> summaryAttributeList = new ArrayList<SummaryAttribute>();

	public Integer getResultOnTimeID() {
		return resultOnTimeID;
	}

	public int getOffset() {
		return offset;
	}

	public List<SummaryAttribute> getSummaryAttributeList() {
		return summaryAttributeList;
	}
}

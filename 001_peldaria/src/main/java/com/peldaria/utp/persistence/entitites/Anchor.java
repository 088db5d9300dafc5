package com.peldaria.utp.persistence.entitites;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;

/**
 * The root of one execution's results: the execution, its detailed and summary elements refer
 * to it, and deleting it deletes them (the schema's foreign keys cascade).
 */
@Entity
public class Anchor {

	/**
	 * Set by the database on insert; null before the anchor is persisted.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer anchorID;

	/**
	 * Inverse side: SummaryElement.anchor owns the foreign key, so adding to this list alone
	 * writes nothing.
	 */
	@OneToMany(mappedBy = "anchor")
	private List<SummaryElement> summaryElementList = new ArrayList<SummaryElement>();

	public Integer getAnchorID() {
		return anchorID;
	}

	public List<SummaryElement> getSummaryElementList() {
		return summaryElementList;
	}
}

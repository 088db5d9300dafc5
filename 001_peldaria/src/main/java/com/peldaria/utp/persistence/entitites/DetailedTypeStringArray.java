/*
 * Holds one string of a string array attribute as a reference to a Definition. There are many rows
 * per attribute, linked by the DetailedElementAttribute column.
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
 * One string of a string array attribute (a StringArray integration), as a definition.
 */
@Entity
public class DetailedTypeStringArray {

	/**
	 * Identity key. The attribute lists its strings ordered by this id, so the insert order sets
	 * the array order.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer detailedTypeStringArrayID;

	/**
	 * Owning side: each row joins the attribute's list by calling setDetailedElementAttribute
	 * before it is persisted.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "DetailedElementAttribute")
	private DetailedElementAttribute detailedElementAttribute;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "Content")
	private Definition content;

	public Definition getContent() {
		return content;
	}

	public void setContent(Definition content) {
		this.content = content;
	}

	public void setDetailedElementAttribute(DetailedElementAttribute attribute) {
		this.detailedElementAttribute = attribute;
	}
}

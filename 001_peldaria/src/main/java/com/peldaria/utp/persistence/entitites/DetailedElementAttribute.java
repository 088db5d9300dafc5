/*
 * Maps an attribute row: a name Definition plus an owning link to its DetailedElement, with
 * inverse links to whichever value rows were written for it. Each single-value row (the four blob
 * sizes, a character, a definition) uses this attribute's generated id as its own key. The
 * attribute must therefore be persisted and its id read before such a row can be built. String
 * array values are instead many rows that point here through a foreign key. A value getter returns
 * null when no row of its kind exists.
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
 * A named attribute of a details element; its value sits in the DetailedType* row that shares
 * its id (one of the blob sizes, a character, a definition) or in string array rows.
 */
@Entity
public class DetailedElementAttribute {

	/**
	 * Identity key, null until flushed. The value rows copy it through their attributeId
	 * constructors.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer detailedElementAttributeID;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "DetailedElement")
	private DetailedElement detailedElement;

	/**
	 * Lazy, so getAttributeName may hand back an uninitialized proxy whose fields need an open
	 * session to read.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "AttributeName")
	private Definition attributeName;

	/**
	 * Each one-to-one field below is an inverse side. A value is written by persisting the value
	 * row with this id and setDetailedElementAttribute, never by assigning the field here.
	 */
	@OneToOne(mappedBy = "detailedElementAttribute")
	private DetailedTypeTinyBlob detailedTypeTinyBlob;

	@OneToOne(mappedBy = "detailedElementAttribute")
	private DetailedTypeBlob detailedTypeBlob;

	@OneToOne(mappedBy = "detailedElementAttribute")
	private DetailedTypeMediumBlob detailedTypeMediumBlob;

	@OneToOne(mappedBy = "detailedElementAttribute")
	private DetailedTypeLongBlob detailedTypeLongBlob;

	@OneToOne(mappedBy = "detailedElementAttribute")
	private DetailedTypeCharacter detailedTypeCharacter;

	@OneToOne(mappedBy = "detailedElementAttribute")
	private DetailedTypeDefinition detailedTypeDefinition;

	/**
	 * Ordered by the string rows' generated ids, so the strings read back in the order those ids
	 * were issued.
	 */
	@OneToMany(mappedBy = "detailedElementAttribute")
	@OrderBy("detailedTypeStringArrayID")
	private List<DetailedTypeStringArray> detailedTypeStringArrayList = new ArrayList<DetailedTypeStringArray>();

	public Integer getDetailedElementAttributeID() {
		return detailedElementAttributeID;
	}

	/**
	 * Sets only the owning DetailedElement column. The element's attribute list in memory is not
	 * touched.
	 */
	public void setDetailedElement(DetailedElement element) {
		this.detailedElement = element;
	}

	public Definition getAttributeName() {
		return attributeName;
	}

	public void setAttributeName(Definition name) {
		this.attributeName = name;
	}

	public DetailedTypeTinyBlob getDetailedTypeTinyBlob() {
		return detailedTypeTinyBlob;
	}

	public DetailedTypeBlob getDetailedTypeBlob() {
		return detailedTypeBlob;
	}

	public DetailedTypeMediumBlob getDetailedTypeMediumBlob() {
		return detailedTypeMediumBlob;
	}

	public DetailedTypeLongBlob getDetailedTypeLongBlob() {
		return detailedTypeLongBlob;
	}

	public DetailedTypeCharacter getDetailedTypeCharacter() {
		return detailedTypeCharacter;
	}

	public DetailedTypeDefinition getDetailedTypeDefinition() {
		return detailedTypeDefinition;
	}

	public List<DetailedTypeStringArray> getDetailedTypeStringArrayList() {
		return detailedTypeStringArrayList;
	}
}

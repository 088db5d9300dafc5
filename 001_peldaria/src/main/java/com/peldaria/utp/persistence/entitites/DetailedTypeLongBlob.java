/*
 * Stores an attribute's value as a byte array, keyed by that attribute's id, with the column
 * length set to the largest int.
 */
package com.peldaria.utp.persistence.entitites;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;

/**
 * The value of an attribute stored as bytes, 16 MiB or more (type 'l').
 */
@Entity
public class DetailedTypeLongBlob {

	/**
	 * This is the owning attribute's id, passed to the constructor, not generated. It doubles as
	 * the read-only DetailedElementAttributeID join column.
	 */
	@Id
	private Integer detailedElementAttributeID;

	@OneToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "DetailedElementAttributeID", insertable = false, updatable = false)
	private DetailedElementAttribute detailedElementAttribute;

	/**
	 * 2147483647 is Integer.MAX_VALUE, the largest length an int column length can state.
	 */
	@Column(length = 2147483647)
	private byte[] content;

	/**
	 * No-argument constructor for JPA loading; other code passes the attribute id.
	 */
	protected DetailedTypeLongBlob() {
	}

	public DetailedTypeLongBlob(Integer attributeId) {
		this.detailedElementAttributeID = attributeId;
	}

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	public void setDetailedElementAttribute(DetailedElementAttribute attribute) {
		this.detailedElementAttribute = attribute;
	}
}

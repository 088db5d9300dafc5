/*
 * Stores an attribute's value as a byte array, in a row keyed by that attribute's id, with the
 * column sized for up to 65535 bytes.
 */
package com.peldaria.utp.persistence.entitites;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;

/**
 * The value of an attribute stored as bytes, under 64 KiB (type 'b').
 */
@Entity
public class DetailedTypeBlob {

	/**
	 * Not generated: this is the owning attribute's id, passed to the constructor. It is also the
	 * DetailedElementAttributeID join column, which is why that join is marked read-only.
	 */
	@Id
	private Integer detailedElementAttributeID;

	@OneToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "DetailedElementAttributeID", insertable = false, updatable = false)
	private DetailedElementAttribute detailedElementAttribute;

	/**
	 * 65535 is 64 KiB minus one byte.
	 */
	@Column(length = 65535)
	private byte[] content;

	/**
	 * No-argument constructor kept for JPA loading; other code uses the id constructor.
	 */
	protected DetailedTypeBlob() {
	}

	public DetailedTypeBlob(Integer attributeId) {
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

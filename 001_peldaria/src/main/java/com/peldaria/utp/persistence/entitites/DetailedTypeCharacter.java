package com.peldaria.utp.persistence.entitites;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;

/**
 * The value of an attribute as one character, such as the blob type ('n', 't', 'b', 'm', 'l')
 * that a log or integration was stored with.
 */
@Entity
public class DetailedTypeCharacter {

	/**
	 * Not generated: it is the attribute's id, passed to the constructor.
	 */
	@Id
	private Integer detailedElementAttributeID;

	/**
	 * Read-only join over the key column; the row's attribute follows the id.
	 */
	@OneToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "DetailedElementAttributeID", insertable = false, updatable = false)
	private DetailedElementAttribute detailedElementAttribute;

	/**
	 * A primitive, so an unset value is stored as the character 0, never null.
	 */
	private char content;

	protected DetailedTypeCharacter() {
	}

	public DetailedTypeCharacter(Integer attributeId) {
		this.detailedElementAttributeID = attributeId;
	}

	public char getContent() {
		return content;
	}

	public void setContent(char content) {
		this.content = content;
	}

	public void setDetailedElementAttribute(DetailedElementAttribute attribute) {
		this.detailedElementAttribute = attribute;
	}
}

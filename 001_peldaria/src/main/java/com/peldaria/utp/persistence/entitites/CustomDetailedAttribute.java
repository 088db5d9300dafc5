/*
 * Links one attribute of a detailed element to an integration type, using that attribute's id as
 * its own primary key. Callers set the id, the owning element and the type; the attribute link is
 * for reading back.
 */
package com.peldaria.utp.persistence.entitites;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;

/**
 * Marks an attribute of a details element as an integration: the attribute (whose id this row
 * shares) holds the value, the type names the integration.
 */
@Entity
public class CustomDetailedAttribute {

	@Id
	private Integer customAttributeID;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "DetailedElement")
	private DetailedElement detailedElement;

	/**
	 * Loaded lazily; since Definition compares by id through its getter, a proxy still equals the
	 * loaded row.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "Type")
	private Definition type;

	/**
	 * Shares the CustomAttributeID column with the id but never writes it, so
	 * setDetailedElementAttribute alone leaves the key unset.
	 */
	@OneToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CustomAttributeID", insertable = false, updatable = false)
	private DetailedElementAttribute detailedElementAttribute;

	public void setCustomAttributeID(Integer id) {
		this.customAttributeID = id;
	}

	public void setDetailedElement(DetailedElement element) {
		this.detailedElement = element;
	}

	public Definition getType() {
		return type;
	}

	public void setType(Definition type) {
		this.type = type;
	}

	public DetailedElementAttribute getDetailedElementAttribute() {
		return detailedElementAttribute;
	}

	public void setDetailedElementAttribute(DetailedElementAttribute attribute) {
		this.detailedElementAttribute = attribute;
	}
}

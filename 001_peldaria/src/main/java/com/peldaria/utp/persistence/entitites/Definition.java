package com.peldaria.utp.persistence.entitites;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * A text shared by all results (names, labels, failures, URLs), stored once under its id: the
 * Java hash code of the text (see UTPEntitiesGenerator.getDefinitionId).
 */
@Entity
public class Definition {

	/**
	 * Not generated: the id is assigned before persisting.
	 */
	@Id
	private int definitionID;

	/**
	 * Column length 2950; the text must fit it.
	 */
	@Column(length = 2950)
	private String definitionValue;

	/**
	 * For JPA only; code creates definitions through the id constructor.
	 */
	protected Definition() {
	}

	public Definition(int id) {
		this.definitionID = id;
	}

	public int getDefinitionID() {
		return definitionID;
	}

	public String getDefinitionValue() {
		return definitionValue;
	}

	public void setDefinitionValue(String value) {
		this.definitionValue = value;
	}

	/**
	 * Definitions are equal when their ids are; the id is read through the getter so that a
	 * Hibernate proxy compares by the id of the row it stands for.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Definition)) {
			return false;
		}
		return getDefinitionID() == ((Definition) obj).getDefinitionID();
	}

	@Override
	public int hashCode() {
		// Equal ids give equal hashes, matching equals.
		return getDefinitionID();
	}
}

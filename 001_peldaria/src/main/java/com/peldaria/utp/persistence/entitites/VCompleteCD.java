package com.peldaria.utp.persistence.entitites;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * View: one custom data value, one row per summary attribute holding it: the custom data name
 * (definition label), the operation (key and label) and its count, for the summary element and
 * offset it was taken at and the summary element it originates from.
 */
@Entity
public class VCompleteCD {

	/**
	 * Keyed by summary attribute because the view has one row per attribute.
	 */
	@Id
	private Integer summaryAttribute;

	private Integer summaryElement;

	private Integer originSummaryElement;

	/** OFFSET is a reserved word in MariaDB, so the column name is quoted. */
	@Column(name = "`Offset`")
	private int offset;

	private String definitionLabel;

	private Integer operationKey;

	private String operationLabel;

	/**
	 * The boxed Integer fields can carry SQL NULL, so these getters may return null.
	 */
	private Integer value;

	public String getDefinitionLabel() {
		return definitionLabel;
	}

	public Integer getOperationKey() {
		return operationKey;
	}

	public String getOperationLabel() {
		return operationLabel;
	}

	public Integer getValue() {
		return value;
	}
}

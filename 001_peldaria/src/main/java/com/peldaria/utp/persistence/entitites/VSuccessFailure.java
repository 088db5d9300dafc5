package com.peldaria.utp.persistence.entitites;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * View: the successes and failures of a result on time.
 */
@Entity
public class VSuccessFailure {

	/**
	 * One row per result on time, holding its success and failure counts.
	 */
	@Id
	private Integer resultOnTime;

	private int success;

	private int failure;

	public int getSuccess() {
		return success;
	}

	public int getFailure() {
		return failure;
	}
}

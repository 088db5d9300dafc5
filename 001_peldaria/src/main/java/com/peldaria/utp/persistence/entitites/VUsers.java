package com.peldaria.utp.persistence.entitites;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * View: the users of a result on time.
 */
@Entity
public class VUsers {

	/**
	 * One row per result on time, holding its user count.
	 */
	@Id
	private Integer resultOnTime;

	private int users;

	public int getUsers() {
		return users;
	}
}

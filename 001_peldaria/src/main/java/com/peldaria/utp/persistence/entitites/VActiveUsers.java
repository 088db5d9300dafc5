package com.peldaria.utp.persistence.entitites;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * View: the active users of a result on time.
 */
@Entity
public class VActiveUsers {

	/**
	 * One row per result on time. There are no setters, so the view is only read.
	 */
	@Id
	private Integer resultOnTime;

	private int activeUsers;

	public int getActiveUsers() {
		return activeUsers;
	}
}

/*
 * Keeps the four timing parts of one detailed request in a row of its own, keyed by that request's
 * element id.
 */
package com.peldaria.utp.persistence.entitites;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;

/**
 * The timing parts of a request, in milliseconds, kept when the request has time details.
 */
@Entity
public class DetailedDuration {

	@Id
	private Integer detailedElementID;

	/**
	 * Reuses the DetailedElementID column read-only, so the key comes only from
	 * setDetailedElementID; both setters are needed for a consistent row.
	 */
	@OneToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "DetailedElementID", insertable = false, updatable = false)
	private DetailedTypeRequest detailedTypeRequest;

	/**
	 * Primitive ints, so a part that is never set is stored as 0 rather than null.
	 */
	private int connecting;

	private int sending;

	private int waiting;

	private int receiving;

	public void setDetailedElementID(Integer id) {
		this.detailedElementID = id;
	}

	public void setDetailedTypeRequest(DetailedTypeRequest request) {
		this.detailedTypeRequest = request;
	}

	public int getConnecting() {
		return connecting;
	}

	public void setConnecting(int connecting) {
		this.connecting = connecting;
	}

	public int getSending() {
		return sending;
	}

	public void setSending(int sending) {
		this.sending = sending;
	}

	public int getWaiting() {
		return waiting;
	}

	public void setWaiting(int waiting) {
		this.waiting = waiting;
	}

	public int getReceiving() {
		return receiving;
	}

	public void setReceiving(int receiving) {
		this.receiving = receiving;
	}
}

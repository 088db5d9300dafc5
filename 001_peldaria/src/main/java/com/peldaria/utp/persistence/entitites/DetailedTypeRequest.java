/*
 * Holds the typed details of a request element in a row keyed by that element's id. Success,
 * duration, size and the detailed-time flag are primitives, so an unset value reads back as false
 * or 0. Request type, response code and the storage kinds of headers and body are wrapper types,
 * so they read back as null when never set. The URLs and the mime type are lazy references to
 * Definition rows. The DetailedDuration row, if any, owns the link back here.
 */
package com.peldaria.utp.persistence.entitites;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;

/**
 * The details of one request: result, duration, size, URLs, response code and mime, and how its
 * response, response headers, request headers and body were stored ('n' when not stored).
 */
@Entity
public class DetailedTypeRequest {

	/**
	 * Not generated: it is copied from the element's id via setDetailedElementID, and the
	 * DetailedElementID join column reuses it read-only.
	 */
	@Id
	private Integer detailedElementID;

	@OneToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "DetailedElementID", insertable = false, updatable = false)
	private DetailedElement detailedElement;

	private boolean success;

	private int durationValue;

	private int sizeValue;

	/**
	 * Lazy link with no getter in this class. setActualURL is the only way to write it.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ActualURL")
	private Definition actualURL;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ReportURL")
	private Definition reportURL;

	/**
	 * Character wrapper: the char setters autobox, so null only comes from a field never set or a
	 * null column.
	 */
	private Character requestType;

	/**
	 * Integer, so setResponseCode(null) stores a null column.
	 */
	private Integer responseCode;

	private Character requestHeaders;

	private Character requestBody;

	private Character headersType;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "Mime")
	private Definition mime;

	/**
	 * Primitive, so false unless setDetailedTime(true) was called.
	 */
	private boolean detailedTime;

	/**
	 * Inverse side. getDetailedDuration returns null when no DetailedDuration row points at this
	 * request.
	 */
	@OneToOne(mappedBy = "detailedTypeRequest")
	private DetailedDuration detailedDuration;

	public Integer getDetailedElementID() {
		return detailedElementID;
	}

	public void setDetailedElementID(Integer id) {
		this.detailedElementID = id;
	}

	public void setDetailedElement(DetailedElement element) {
		this.detailedElement = element;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public int getDurationValue() {
		return durationValue;
	}

	public void setDurationValue(int duration) {
		this.durationValue = duration;
	}

	public int getSizeValue() {
		return sizeValue;
	}

	public void setSizeValue(int size) {
		this.sizeValue = size;
	}

	public void setActualURL(Definition url) {
		this.actualURL = url;
	}

	public Definition getReportURL() {
		return reportURL;
	}

	public void setReportURL(Definition url) {
		this.reportURL = url;
	}

	public Character getRequestType() {
		return requestType;
	}

	public void setRequestType(char type) {
		this.requestType = type;
	}

	public Integer getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(Integer code) {
		this.responseCode = code;
	}

	public Character getRequestHeaders() {
		return requestHeaders;
	}

	public void setRequestHeaders(char type) {
		this.requestHeaders = type;
	}

	public Character getRequestBody() {
		return requestBody;
	}

	public void setRequestBody(char type) {
		this.requestBody = type;
	}

	public Character getHeadersType() {
		return headersType;
	}

	public void setHeadersType(char type) {
		this.headersType = type;
	}

	public Definition getMime() {
		return mime;
	}

	public void setMime(Definition mime) {
		this.mime = mime;
	}

	public boolean getDetailedTime() {
		return detailedTime;
	}

	public void setDetailedTime(boolean detailedTime) {
		this.detailedTime = detailedTime;
	}

	public DetailedDuration getDetailedDuration() {
		return detailedDuration;
	}
}

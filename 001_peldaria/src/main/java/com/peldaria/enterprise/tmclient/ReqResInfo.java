package com.peldaria.enterprise.tmclient;

import java.io.Serializable;

/**
 * One line of a testcase execution's detail: a step (isStep), or a request with its id and headers.
 */
public class ReqResInfo implements Serializable {

	/**
	 * When true the line is a step, and reqresId and headers don't apply.
	 */
	public boolean isStep;
	public int reqresId;
	public String value;
	public String headers;

}

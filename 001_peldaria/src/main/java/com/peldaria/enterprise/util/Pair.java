package com.peldaria.enterprise.util;

import java.io.Serializable;

/**
 * Two values kept together. Serializable because pairs sit inside serializable models (e.g. the
 * Scenario's integrators); the values must then be serializable too.
 */
public class Pair<A, B> implements Serializable {

	/**
	 * No equals or hashCode, so pairs compare by identity.
	 */
	public A first;
	public B second;

	public Pair(A theFirst, B theSecond) {
		first = theFirst;
		second = theSecond;
	}

}

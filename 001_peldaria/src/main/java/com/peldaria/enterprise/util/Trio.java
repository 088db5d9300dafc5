/*
 * Holds three values of any types together in public fields; an instance serializes only when all
 * three values can.
 */
package com.peldaria.enterprise.util;

import java.io.Serializable;

/**
 * Three values kept together, like Pair.
 */
public class Trio<A, B, C> implements Serializable {

	public A first;
	public B second;
	public C third;

	public Trio(A theFirst, B theSecond, C theThird) {
		first = theFirst;
		second = theSecond;
		third = theThird;
	}

}

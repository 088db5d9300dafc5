package com.peldaria.enterprise.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the request values bound to a REST method's arguments, in argument order.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Params {
	/**
	 * ServiceController ignores names beyond the argument count. Arguments with no name are left
	 * null.
	 */
	String[] params();
}

package com.peldaria.enterprise.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method of a ServiceController as a REST call; the last segment of the request path
 * names the method.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface RestMethod {
	/**
	 * Dispatch checks only that the annotation is present. It never reads description.
	 */
	String description();
}

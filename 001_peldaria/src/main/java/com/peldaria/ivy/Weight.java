/*
 * Runtime-visible class annotation holding one integer weight; @Inherited lets subclasses report
 * their superclass's weight when not annotated themselves.
 */
package com.peldaria.ivy;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
* Weight assigned to an annotated type.
*/
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Inherited
public @interface Weight {
	int value();
}

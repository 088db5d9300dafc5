/*
 * Declares an empty public class with no fields or methods.
 */
package com.peldaria.ivy;

public class ClassLoaded {

}

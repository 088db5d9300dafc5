package com.peldaria.ivy;

/**
 * This class is marked not to be tested.
 */
public class ThisClassIsNotTested {
}

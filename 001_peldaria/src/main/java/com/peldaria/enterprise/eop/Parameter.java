package com.peldaria.enterprise.eop;

/**
 * One parameter of an ExecutableObject's method, as a provider fills it in. No provider ships with
 * this project and nothing here reads a member of it.
 */
public class Parameter {

}

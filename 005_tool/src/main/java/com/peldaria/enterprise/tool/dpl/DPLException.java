/*
 * Checked exception for DPL errors, built from nothing, a message, or a wrapped exception.
 */
package com.peldaria.enterprise.tool.dpl;

/** 
 * Exceptions in DPLs.
 */
public class DPLException extends Exception{

    public DPLException() {
	super();
    }

    public DPLException(String problem) {
	super(problem);
    }

    public DPLException(Exception problem) {
	super(problem);
    }
    
}

/*
 * Checked exception for nodeset operations, carrying a message and optionally the exception that
 * caused it.
 */
package com.peldaria.enterprise.cloud;

public class NodesetException extends Exception{

	public NodesetException(String exc) {
		super(exc);
	}
	
	public NodesetException(String exc, Exception parent) {
		super( exc,parent);
	}
	
}

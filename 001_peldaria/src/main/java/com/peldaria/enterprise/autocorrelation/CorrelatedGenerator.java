/*
 * Contract for applying a correlation rule to a scenario file, given left and right boundaries, an
 * occurrence and replacement text, and flushing pending changes.
 */
package com.peldaria.enterprise.autocorrelation;

import java.io.File;

public interface CorrelatedGenerator {
	
	public boolean applyCorrelation(File scenario, String findLeft, String findRight,int occ,
			String replaceLeft, String replaceRight,String replaceStr) throws Exception;

	public void flush() throws Exception;
}

package com.peldaria.enterprise.tool.dpl.provided;

import com.peldaria.enterprise.tool.dpl.DataProduction;

import java.util.Map;

/**
 * Interface to produce data in the form or a java.util.Map. For example
 * produce a java.util.Properties.
 */

public interface MapDPL extends DataProduction {

	/**
	 * Informs if there is more data to produce
	 * 
	 * @return boolean that is true if there is more data to produce
	 */
	public abstract boolean hasMoreData();

	/**
	 * Informs if there is more data to produce
	 * 
	 * @return boolean that is true if there is more data to produce
	 */
	public abstract boolean hasMore();

	/**
	 * Returns a Java map with a clean data call
	 * 
	 * @return Object that represents the data
	 */
	public abstract Map getData() throws Exception;

	/**
	 * Getter method for nextdata
	 * 
	 * @return Object that represents the data
	 */
	public abstract Map getNextData() throws Exception;

	/** Getter for property randomData. */
	public abstract Map getRandomData() throws Exception;;

	/**
	 * Returns a Java map using an index.
	 * 
	 * @return Object that represents the data
	 */
	public abstract Map getDataByIndex(int index) throws Exception;;

}

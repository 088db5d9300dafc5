package com.peldaria.enterprise.tool.dpl;

/**
 * Contract shared by the data production layers: set up once, read values by current, random, next
 * or index, and call tearDown before a new setup. The implementations here narrow the Object
 * results to strings, string arrays or maps and add setup overloads that take parameters.
 */
public interface DataProduction {

    /**
     * Any setup function needs to pass the information upto this method.
     *
     * @throws DPLException if any exception happen on setup.
     */
    public void setup() throws DPLException;

    /**
     * Search for a data centered around the data the AUT needs.
     *
     * @return a data from the correct type of dataset and near the correct
     * values.
     * @throws java.lang.Exception if there is any error obtaining the data.
     */
    public Object getData() throws Exception;

    /**
     * Obtain a completely random data centered on this implementation.
     *
     * @return a complete random data
     * @throws java.lang.Exception if there is any error obtaining the data.
     */
    public Object getRandomData() throws Exception;

    /**
     * Obtain a completely sequencial data centered on this implementation. If
     * there is more data it will give the next data. In case the data is on the
     * limit of the data that it have, it will start the data from start.
     *
     * @return the next data after the last call of this method.
     * @throws java.lang.Exception if there is any error obtaining the data.
     */
    public Object getNextData() throws Exception;

    /**
     * Obtain a data specific chosen by the index.
     *
     * @param index of the element that needs on the data collection.
     * @return the data for the index.
     * @throws java.lang.Exception if there is any error obtaining the data or
     * if the index is invalid.
     */
    public Object getDataByIndex(int index) throws Exception;

    /**
     * Tear down every configuration need on this implementation. Here can happen
     * closing files or any configuration needed asfter setup and before start a
     * new setup.
     */
    public void tearDown();

}

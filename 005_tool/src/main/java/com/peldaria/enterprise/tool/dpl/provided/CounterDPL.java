/*
 * Produces the numbers 0 to maxValue - 1 as strings, either in a cycle through getNextData, at
 * random, or by index modulo maxValue. currentPos starts at -1 so the first getNextData yields
 * "0", and maxValue is 2 until setup(int) sets it.
 */
package com.peldaria.enterprise.tool.dpl.provided;

import com.peldaria.enterprise.tool.dpl.DPLException;
import com.peldaria.enterprise.tool.dpl.DataProduction;

public class CounterDPL implements DataProduction {

    int currentPos = -1;
    int maxValue = 2;

    @Override
    public void setup() throws DPLException {
        throw new DPLException("Please use setup with the max value");
    }

    public void setup(int maxValue) throws DPLException {
        this.maxValue = maxValue;
    }

    public boolean hasMoreData() {
        // getData folds the position below maxValue, so the last value is maxValue - 1.
        return currentPos < maxValue - 1;
    }

    public boolean hasMore() {
        return hasMoreData();
    }

    @Override
    public String getData() {
        if (currentPos == -1) {
            currentPos = 0;
        }
        // Folds an overrun back into range: with maxValue 3, the fourth getNextData lifts
        // currentPos to 3 and returns "0".
        if (currentPos >= maxValue) {
            currentPos = currentPos % maxValue;
        }
        return currentPos + "";
    }

    @Override
    public String getRandomData() {
        return ((int) (Math.random() * maxValue)) + "";
    }

    @Override
    public synchronized String getNextData() {
        currentPos++;
        return getData();
    }

    @Override
    public String getDataByIndex(int index) {
        return (index % maxValue) + "";
    }

    @Override
    public void tearDown() {
        // Reset to 0 rather than -1, so after a new setup the first getNextData returns "1".
        currentPos = 0;
        maxValue = 0;
    }
}

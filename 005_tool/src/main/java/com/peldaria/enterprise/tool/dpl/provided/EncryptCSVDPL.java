package com.peldaria.enterprise.tool.dpl.provided;

import com.peldaria.enterprise.tool.dpl.DPLException;
import com.peldaria.enterprise.tool.dpl.DataProduction;
import com.peldaria.enterprise.tool.encryption.Encryptor;

import java.io.File;

/**
 * Provide a DPL implementation with files comma separated values (CSV) encoded.
 * It reads the definition of the collection from a file. The file should have
 * in the first line, the name of the columns and in the next line all the data
 * values separated by comma. The information contain in every line should not
 * be separated with spaces.
 *
 * This implementation provide its data as a collection of Strings, one String
 * for each column from the following.
 */
public class EncryptCSVDPL implements DataProduction {

    /**
     * Row cursor shared by getData and getNextData. After each getNextData it is back in
     * 0..rows-1.
     */
    private int iPosition;
    private String[][] parsedFile;
    private boolean complete = false;

    /**
     * Setup with null filename is not allow.
     *
     * @throws DPLException always a invalid setup error.
     */
    @Override
    public void setup() throws DPLException {
        throw new DPLException("Setup without parameters is not allow. Please use setup with the filename for the comma separate valued (csv) file.");
    }

    /**
     * Decrypts the whole file into rows with the given password. Row 0 is the header but is served
     * as data like any other row. Nothing is caught here, so whatever decryptCSV throws
     * propagates.
     */
    public void setup(String filename, String password) throws DPLException {
        parsedFile = new Encryptor(password).decryptCSV(new File(filename));
        iPosition = 0;
        complete = false;
    }

    /**
     * Obtain the string array corresponding to the current row of the file.
     *
     * @return a String array
     */
    @Override
    public String[] getData() {
        return parsedFile[iPosition];
    }

    /**
     * Obtain any random string array from the file
     *
     * @return a String array
     */
    @Override
    public String[] getRandomData() {
        // The index stays in 0..rows-1, and an empty result throws.
        return parsedFile[(int) (Math.random() * parsedFile.length)];
    }

    /**
     * Obtain the next string array from the file.
     *
     * @return a String array
     */
    @Override
    public synchronized String[] getNextData() {
        // Wraps to 0 after the last row. complete is true only on the call that wraps, e.g. the
        // third call with 3 rows, and the next call clears it.
        String[] result = parsedFile[iPosition++];
        complete = (iPosition % parsedFile.length != iPosition);
        iPosition = iPosition % parsedFile.length;
        return result;
    }

    public boolean hasMoreData() {
        return !complete;
    }

    public boolean hasMore() {
        return hasMoreData();
    }

    /**
     * Get the String array for the defined index inside the file. The
     * index-means the index of a line in the file.
     *
     * @param index to obtain the data from
     * @return a String array
     */
    @Override
    public String[] getDataByIndex(int index) {
        return parsedFile[index];
    }

    /**
     * Clean the data and configuration from this execution.
     */
    @Override
    public void tearDown() {
        // Until setup runs again, every getter throws a NullPointerException.
        parsedFile = null;
        iPosition = 0;
    }

    public void print(String[] files) {
        for (int i = 0; i < files.length; i++) {
            System.out.print(files[i] + "  ");
        }
        System.out.println("");
    }
}

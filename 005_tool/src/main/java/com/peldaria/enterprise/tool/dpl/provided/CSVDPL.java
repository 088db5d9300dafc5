package com.peldaria.enterprise.tool.dpl.provided;

import com.Ostermiller.util.ExcelCSVParser;
import com.peldaria.enterprise.tool.dpl.DPLException;
import com.peldaria.enterprise.tool.dpl.DataProduction;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

/**
 * Provide a DPL implementation with files comma separated values (CSV). It
 * reads the definition of the collection from a file. The file should have in
 * the first line, the name of the columns and in the next line all the data
 * values separated by comma. The information contain in every line should not
 * be separated with spaces.
 *
 * This implementation provide its data as a collection of Strings, one String
 * for each column from the following.
 */
public class CSVDPL implements DataProduction {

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
     * Reads the whole file as UTF-8 into rows. Row 0 is the header line, but the getters serve it
     * as data like any other row. Any failure, including a missing file, is rethrown as a
     * DPLException carrying the original stack trace.
     */
    public void setup(String filename) throws DPLException {
        try (FileInputStream fos = new FileInputStream(filename)) {
            InputStreamReader isr = new InputStreamReader(fos, Charset.forName("UTF-8"));
            ExcelCSVParser shredder = new ExcelCSVParser(isr);
            parsedFile = shredder.getAllValues();
            // Reset so a repeated setup starts again from the first row.
            iPosition = 0;
            complete = false;
        } catch (Exception e) {
            System.out.println("CSVDPL exception: File error reading " + filename);
            DPLException dpl = new DPLException();
            dpl.setStackTrace(e.getStackTrace());
            throw dpl;
        }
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
        // Math.random() is below 1, so the index stays in 0..rows-1. An empty file makes it 0, and
        // the access throws.
        return parsedFile[(int) (Math.random() * parsedFile.length)];
    }

    /**
     * Obtain the next string array from the file.
     *
     * @return a String array
     */
    @Override
    public synchronized String[] getNextData() {
        // Post-increment returns the current row, and the modulo then wraps back to 0. With 3
        // rows, the third call returns row 2 and sets complete, because 3 % 3 != 3. The next call
        // clears complete again, so hasMoreData is false only right after a wrap.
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

package com.peldaria.enterprise.tool.dpl.provided;

import com.Ostermiller.util.CSVParser;
import com.Ostermiller.util.ExcelCSVParser;
import com.peldaria.enterprise.tool.dpl.DPLException;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;

/**
 * HashDPL is the data provider layer which accept a data grid from a comma
 * separated values file (.csv). The first row need to contains the name of each
 * column and the rows continue will contain the values for each column.. Each
 * value would be located in the column based on the position in the header row.
 */
public class HashDPL implements MapDPL {

    protected int iPosition;
    protected String[][] parsedFile;
    protected int length;
    /**
     * Remembers the last row index under the key HashDPLID, so getData repeats the row last chosen
     * by getRandomData, getNextData or getDataByIndex.
     */
    protected TheLocker locker;
    protected boolean complete = false;

    public HashDPL() {
        locker = new TheLocker();
    }

    /**
     * In this case null is for file name empty and that would be invalid for
     * creating the map elements.
     *
     * @throws DPLException always when null file name
     */
    @Override
    public void setup() throws DPLException {
        throw new DPLException("Setup without parameters is not allow. Please use setup with the filename for the comma separate valued (csv) file.");
    }

    /**
     * Setup the implementation with the CSV filename. The file should have in
     * the first line, the name of the columns and in the next line all the data
     * values separated by comma. The information contain in every line should
     * not be separated with spaces.
     *
     * @param filename to obtain the column data.
     * @throws DPLException when the file can't be read or is empty
     */
    public void setup(String filename) throws DPLException {
        try (FileInputStream fos = new FileInputStream(filename)) {
            InputStreamReader isr = new InputStreamReader(fos, Charset.forName("UTF-8"));
            ExcelCSVParser shredder = new ExcelCSVParser(isr);
            parsedFile = shredder.getAllValues();
            // -1 means no row has been read yet. getData maps it to 0, and the first getNextData
            // advances it to 0.
            iPosition = -1;
            complete = false;
            // Rejecting empty and header-only input keeps length at 1 or more, so the modulo in
            // getNextData cannot divide by zero.
            if (parsedFile == null || parsedFile.length <= 1) {
                throw new Exception("DPL File hasn't data or only contains headers");
            }
            length = parsedFile.length - 1;
        } catch (Exception e) {
            System.out.println("HashDPL exception. File error reading file:" + filename);
            // Keeps the cause and copies its stack trace onto the wrapper.
            DPLException dpl = new DPLException(e);
            dpl.setStackTrace(e.getStackTrace());
            throw dpl;
        }
    }

    /**
     * Setup the DPL implementation taking the inline string following the same
     * format of the CSV files.
     *
     * @param data is a string formatted with commas and breaking lines. Any
     * commas or breaking lines or tab (\t) inside a value need to be escape
     * with '\'. the first line is the header for the columns name, the rest of
     * the lines are the rows with the real data
     * @throws DPLException any problem parsing the data.
     */
    public void stringSetup(String data) throws DPLException {
        try {
            InputStream is = new ByteArrayInputStream(data.getBytes(Charset.forName("UTF-8")));
            InputStreamReader isr = new InputStreamReader(is, Charset.forName("UTF-8"));
            CSVParser shredder = new CSVParser(isr);
            // Turns the escapes \n, \r, \t and \f in the inline text into the real characters.
            shredder.setEscapes("nrtf", "\n\r\t\f");
            parsedFile = shredder.getAllValues();
            iPosition = -1;
            complete = false;
            if (parsedFile == null || parsedFile.length <= 1) {
                throw new Exception("DPL File hasn't data or only contains headers");
            }
            length = parsedFile.length - 1;
        } catch (Exception e) {
            // Echoes at most 40 characters, so a long inline grid is not dumped in full.
            System.out.println("HashDPL exception. File error string data: " + data.substring(0, Math.min(data.length(), 40)) + "...");
            DPLException dpl = new DPLException(e);
            dpl.setStackTrace(e.getStackTrace());
            throw dpl;
        }
    }

    /**
     * Converter from the current data in {@link iPosition} position into a
     * HashMap. The key of the map would be the name of every column compared
     * with the value for the same column in the right index.
     *
     * @param iPosition to get the data into the map.
     * @return A HashMap with the data ready.
     */
    private LinkedHashMap toHashMap(int iPosition) {
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        // Row 0 is the header, so data index i reads file row i+1. Cells beyond the shorter of the
        // two rows are dropped.
        int size = Math.min(parsedFile[iPosition + 1].length, parsedFile[0].length);
        for (int i = 0; i < size; i++) {
            map.put(parsedFile[0][i], parsedFile[iPosition + 1][i]);
        }
        return map;
    }

    @Override
    public boolean hasMoreData() {
        return !complete;
    }

    @Override
    public boolean hasMore() {
        return hasMoreData();
    }

    @Override
    public LinkedHashMap getData() {
        // A remembered index takes priority over iPosition.
        if (locker.containsKey("HashDPLID")) {
            return toHashMap((Integer) locker.get("HashDPLID"));
        } else {
            if (iPosition == -1) {
                iPosition = 0;
            }
            return toHashMap(iPosition);
        }
    }

    @Override
    public LinkedHashMap getRandomData() {
        // Index 0..length-1, that is file rows 1..length.
        int index = (int) (Math.random() * length);
        locker.put("HashDPLID", index);
        return toHashMap(index);
    }

    @Override
    public synchronized LinkedHashMap getNextData() {
        // complete is set on the call that returns the last data row. With 3 data rows, the third
        // call returns row 2 and sets it, and the fourth clears it and wraps to row 0.
        iPosition++;
        complete = (iPosition + 1 == length);
        iPosition = iPosition % length;
        locker.put("HashDPLID", iPosition);
        return toHashMap(iPosition);
    }

    @Override
    public LinkedHashMap getDataByIndex(int index) {
        // Folds large indexes into the data rows, e.g. with 4 data rows, index 6 reads row 2.
        // Java's % keeps the sign, so a negative index stays negative.
        index = index % length;
        locker.put("HashDPLID", index);
        return toHashMap(index);
    }

    @Override
    public void tearDown() {
        parsedFile = null;
        iPosition = 0;
        length = 0;
    }

    public void print() {
        for (int i = 0; i < length; i++) {
            if (i == 1) {
                System.out.println();
            }
            int size = parsedFile[i].length;
            for (int j = 0; j < size; j++) {
                System.out.print(parsedFile[i][j] + "\t\t");
            }
            System.out.println();
        }
    }

}

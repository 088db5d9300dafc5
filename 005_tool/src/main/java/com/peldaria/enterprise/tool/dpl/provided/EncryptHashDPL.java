/*
 * Decrypts a CSV file with the given password through Encryptor and serves its data rows as maps
 * from header name to cell. Index 0 is the first data row. getNextData walks the rows in order,
 * wraps back to 0 at the end, and sets complete when it wraps, which hasMoreData reports.
 */
package com.peldaria.enterprise.tool.dpl.provided;

import com.peldaria.enterprise.tool.dpl.DPLException;
import com.peldaria.enterprise.tool.encryption.Encryptor;

import java.io.File;
import java.util.HashMap;

public class EncryptHashDPL implements MapDPL {

	private int iPosition;
	private String[][] parsedFile;
	private int length;
	private boolean complete = false;

	@Override
	public void setup() throws DPLException {
		throw new DPLException("Please use setup with username, password");
	}

	/**
	 * 
	 * @param filename
	 *            name of the encrypted dpl file
	 * @param password
	 *            password of the file. It is not alloew to write the password
	 *            into the repository for security purposes.
	 * @throws DPLException Error on decoding.
	 */
	public void setup(String filename, String password) throws DPLException 
	{
	    parsedFile = new Encryptor(password).decryptCSV(new File(filename));
	    iPosition = 0;
	    complete = false;
	    // The header row is excluded, so this counts only data rows.
	    length = parsedFile.length - 1;
	}

	private HashMap toHashMap(int iPosition) 
	{
	    HashMap map = new HashMap();
	    // Only the cells that both the data row and the header share are used, and each data row
	    // is offset by one past the header.
	    int size = Math.min(parsedFile[iPosition + 1].length, parsedFile[0].length);
	    for (int i = 0; i < size; i++) 
	    {
	    	map.put(parsedFile[0][i], parsedFile[iPosition + 1][i]);
	    }
	    return map;
	}

	public boolean hasMoreData() {
		return !complete;
	}

	public boolean hasMore() {
		return hasMoreData();
	}

	public HashMap getData() {
		if (iPosition == -1) {
			iPosition = 0;
		}
		return toHashMap(iPosition);
	}

	public HashMap getRandomData() {
		return toHashMap((int) (Math.random() * length));
	}

	public synchronized HashMap getNextData() {
		HashMap result = toHashMap(iPosition++);
		// This is true only on the step that reaches length. With 3 data rows, the third call
		// moves iPosition from 2 to 3, and 3 % 3 folds it to 0, so complete is set. The next call
		// returns row 0 and clears complete again.
		complete = (iPosition % length != iPosition);
		iPosition = iPosition % length;
		return result;
	}

	public HashMap getDataByIndex(int index) {
		return toHashMap(index);
	}

	public void tearDown() {
		parsedFile = null;
		iPosition = 0;
		length = 0;
	}

	/**
	 * Prints file rows 0 to length - 1, with an empty line after the header row.
	 */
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

package com.peldaria.enterprise.tool.dpl.provided;

import com.Ostermiller.util.CSVParser;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.HashMap;

/**
 * Data Production for the unique numeric record Provides most useful methods
 * needed for data handling. Also allows for iterating and selecting from the
 * created HashMaps.
 *
 */
public class UniqueDPL {

	/** Our current position in the array. */
	private int iPosition;
	/** The matrix of data. The 0 row was the column headers of the CSV file. */
	private String[][] parsedFile;
	/** The number of rows in the matrix that is useable data. */
	private int length;

	/**
	 * Where the unique id service is reached. port is also the port the service listens on.
	 */
	String host;
	int port;

	/** True when all records have been used. */
	private boolean complete = false;

	/**
	 * Sets this up. Not implemented; always throws.
	 */
	public void setup() throws Exception {
		throw new Exception(
				"Setup without parameters is not allow. Please use setup with the filename for the comma separate valued (csv) file.");
	}

	/**
	 * Sets up for a desired file. The file must be a standard CSV file with the
	 * first row being column headers and all other rows being column data. This
	 * file must be addressable from the given path. The path must be accurate.
	 * Also starts the unique id service on the given port.
	 *
	 * @param filename
	 *            the path to the file and file name
	 */
	public void setup(String filename, String theHost, String thePort) throws Exception {
		try {
			host = theHost;
			port = Integer.parseInt(thePort);
			BufferedReader buff = new BufferedReader(new FileReader(filename));
			parsedFile = CSVParser.parse(buff);
			iPosition = 0;
			complete = false;
			// The header row is not counted, so a header plus 5 rows gives length 5.
			length = parsedFile.length - 1;
			// The service runs on its own thread, so setup returns before the port is bound. A
			// bind failure is only printed by the service.
			new Thread() {
				public void run() {
					new UniqueDPLService().startService(port);
				}
			}.start();
		} catch (Exception e) {
			System.out.println("CSVDPL exception: File error reading " + filename);
			// The rethrown exception carries the cause's stack trace but not its message or type.
			Exception dpl = new Exception();
			dpl.setStackTrace(e.getStackTrace());
			throw dpl;
		}
	}

	/**
	 * Converts the given row to a HashMap<String, String>. This method does
	 * not manipulate the read pointer.
	 * 
	 * @return the row as a HashMap<String, String>
	 */
	private HashMap toHashMap(int iPosition) {
		HashMap map = new HashMap();
		// The row index is offset by one to skip the header. Cells beyond the header count are
		// dropped, and a short row gives fewer keys.
		int size = Math.min(parsedFile[iPosition + 1].length, parsedFile[0].length);
		for (int i = 0; i < size; i++) {
			map.put(parsedFile[0][i], parsedFile[iPosition + 1][i]);
		}
		return map;
	}

	public int getPort() {
		return port;
	}

	/**
	 * True when there is more data to read.
	 * 
	 * @return true when there is more data. false when all data has been used.
	 */
	public boolean hasMoreData() {
		return !complete;
	}

	public boolean hasMore() {
		return hasMoreData();
	}

	/**
	 * For iterating through the data records. This method pulls data from the
	 * current position. This does not cause a increment or decrement in the
	 * current position. You must use iteration methods to do that. This method
	 * does nor care if the number is valid or invalid. <br>
	 * The contents of the CSV file's row are used to create a HashMap<String,
	 * String> with the header row as keys and the current line as values. This
	 * map is returned.
	 * 
	 * @return the row as a HashMap<String, String>
	 */
	public HashMap getData() {
		// -1 is treated as the first row.
		if (iPosition == -1)
			iPosition = 0;
		return toHashMap(iPosition);
	}

	/**
	 * Gets random data from the file. This has a possibility of duplicating
	 * data and will result in false positives within your tests.<br>
	 * The contents of the randomly selected row are returned as a HashMap. This
	 * map has the header row as the keys and the current row as the values.
	 * 
	 * @return a HashMap containing a selected row from the CSV.
	 */
	public HashMap getRandomData() {
		// The index falls in 0..length-1, so repeats are possible.
		return toHashMap((int) (Math.random() * length));
	}

	/**
	 * Get the next row. This automatically increments the read pointer. <br>
	 * The contents of line are returned as a HashMap where the column headers
	 * are the keys.
	 * 
	 * @return the next row in the CSV file fresh
	 */
	public synchronized HashMap getNextData() {
		HashMap result = toHashMap(iPosition++);
		// complete becomes true on the call that reads the last row. With length 5, position 4
		// becomes 5, and 5 % 5 is 0, so complete is set and the pointer wraps to 0. With length 0
		// the modulo throws ArithmeticException.
		complete = (iPosition % length) != iPosition;
		iPosition %= length;
		return result;
	}

	/**
	 * Get the next unique id from the service
	 */
	private int getNextUniqueId() {
		try {
			Socket clientSocket = new Socket(host, port);
			BufferedReader input = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
			BufferedWriter output = new BufferedWriter(new OutputStreamWriter(clientSocket.getOutputStream()));
			// Asks for one id. The reply carries no newline, so readLine returns once the service
			// closes the connection.
			output.write("1\n");
			output.flush();
			int pos = Integer.parseInt(input.readLine());
			clientSocket.close();
			return pos;
		} catch (IOException e) {
			e.printStackTrace();
			// On a connection failure, the local read pointer stands in as the id.
			return iPosition;
		}
	}

	/**
	 * Get the next row, using the position handed out by the unique id
	 * service. <br>
	 * The contents of line are returned as a HashMap where the column headers
	 * are the keys.
	 * 
	 * @return the next row in the CSV file fresh
	 */
	public synchronized HashMap getNextUniqueData() {
		iPosition = getNextUniqueId();
		// finished records whether the service has handed out ids past the last row. For example,
		// length 5 and id 7 give finished true and row 2.
		boolean finished = iPosition >= length;
		iPosition %= length;
		HashMap result = toHashMap(iPosition++);
		complete = (iPosition % length) != iPosition;
		iPosition %= length;
		// Stored as the string "true" or "false" alongside the row's columns, so a column header
		// with this name is overwritten.
		result.put("_ppt_complete", "" + finished);
		return result;
	}

	/**
	 * Gets the data at the desired index. This does not manipulate the read
	 * pointer. Row 0 is the first row after the header.<br>
	 * the row's contents is returned as a HashMap where the keys are the column
	 * headers and the values are the current row's data.
	 * 
	 * @param index
	 *            the index of the row desired
	 * @return a HashMap containing the selected rows information
	 */
	public HashMap getDataByIndex(int index) {
		return toHashMap(index);
	}

	/**
	 * Clears the data from this DPL.
	 */
	public void tearDown() {
		// Reads after this throw NullPointerException until setup is called again.
		parsedFile = null;
		iPosition = 0;
		length = 0;
	}

	/**
	 * For DEBUG purposes.
	 */
	public void print() {
		for (int i = 0; i < length; i++) {
			// Row 0 is the header and is followed by a blank line.
			if (i == 1)
				System.out.println();
			int size = parsedFile[i].length;
			for (int j = 0; j < size; j++) {
				System.out.print(parsedFile[i][j] + "\t\t");
			}
			System.out.println();
		}
	}

}

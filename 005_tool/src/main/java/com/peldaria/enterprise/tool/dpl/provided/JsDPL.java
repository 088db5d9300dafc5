package com.peldaria.enterprise.tool.dpl.provided;

import com.Ostermiller.util.ExcelCSVParser;
import com.peldaria.enterprise.tool.dpl.DPLException;
import com.peldaria.enterprise.tool.util.PeldariaDate;
import com.peldaria.enterprise.tool.util.JsUtils;
import com.peldaria.enterprise.tool.util.StreamUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Serves rows of a CSV file as maps keyed by the header row; a cell starting with "=" is evaluated
 * as a JavaScript expression in a shared scope.
 */
public class JsDPL extends HashDPL implements MapDPL {

	private Scriptable scope;

	public void setup() throws DPLException {
		try {
			initialize();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	private void initialize() throws Exception {
		String javaScriptLibrary = StreamUtils
				.readStream("com/peldaria/enterprise/tool/util/OverFunctions.js");
		JsUtils appUtils = new JsUtils();
		PeldariaDate appDate = new PeldariaDate();
		Context cx = Context.enter();
		scope = cx.initStandardObjects();
		Object wrappedDate = Context.javaToJS(appDate, scope);
		Object wrappedUtils = Context.javaToJS(appUtils, scope);
		ScriptableObject.putProperty(scope, "_app", wrappedDate);
		ScriptableObject.putProperty(scope, "_utils", wrappedUtils);
		cx.evaluateString(scope, javaScriptLibrary, "OverFunctions.js", 1, null);
		Context.exit();
	}

	/**
	 * Loads the CSV file and prepares the JavaScript scope
	 */
	public void setup(String filename) throws DPLException {
		FileInputStream fos = null;
		InputStreamReader isr = null;
		try {
			locker =  new TheLocker();
			fos = new FileInputStream(filename);
			isr= new InputStreamReader(fos, Charset.forName("UTF-8"));
			ExcelCSVParser shredder = new ExcelCSVParser(isr);
			parsedFile = shredder.getAllValues();
			// -1 means no row has been read yet, so the first getNextData lands on row 0.
			iPosition = -1;
			complete = false;
			// Number of data rows, excluding the header. Row i of the data lives at parsedFile[i +
			// 1].
			length = parsedFile.length - 1;

			initialize();
		} catch (Exception e) {
			System.out.println("HashDPL exception. File error reading file:"
					+ filename);
			DPLException dpl = new DPLException();
			dpl.setStackTrace(e.getStackTrace());
			throw dpl;
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {

			}
			try {
				if (isr != null) {
					isr.close();
				}
			} catch (IOException e) {
				
			}
		}
	}

	private LinkedHashMap toHashMap(int iPosition) {
		LinkedHashMap map = new LinkedHashMap();
		// Only cells that have both a header and a value are mapped; short or long rows are
		// truncated to the shorter of the two.
		int size = Math.min(parsedFile[iPosition + 1].length, parsedFile[0].length);
		Context cx = Context.enter();
		for (int i = 0; i < size; i++) {
			String key = String.valueOf(parsedFile[0][i]).trim();
			String value = String.valueOf(parsedFile[iPosition + 1][i]).trim();

			// "=expr" is evaluated and its result replaces the text; other cells are kept as
			// trimmed strings, and null cells become "null".
			if (value.startsWith("=")) {
				value = value.substring(1).trim();
				value = execute(value, cx);
			}
			map.put(key, value);
		}
		Context.exit();

		return map;
	}

	/**
	 * Informs if there is more data to produce
	 * 
	 * @return boolean that is true if there is more data to produce
	 */
	public boolean hasMoreData() {
		return !complete;
	}

	/**
	 * Informs if there is more data to produce
	 * 
	 * @return boolean that is true if there is more data to produce
	 */
	public boolean hasMore() {
		return hasMoreData();
	}

	/**
	 * Returns data
	 * 
	 * @return Object that represents the data
	 */
	public LinkedHashMap getData() {
		// A row index stored in the locker by an earlier call takes precedence over iPosition, so
		// getData repeats the row handed out last.
		if (locker.containsKey("HashDPLID")) {
			return toHashMap((Integer) locker.get("HashDPLID"));
		}
		if (iPosition == -1) {
			iPosition = 0;
		}
		return toHashMap(iPosition);
	}

	/**
	 * Gets a different data every time. Sometimes it can repeat but it doesn't
	 * return the data in order
	 * 
	 * @return Object that represents the data
	 */
	public synchronized LinkedHashMap getRandomData() {
		// Picks a data row index in 0..length-1; with no data rows length is 0 and the index is
		// always 0.
		int index = (int) (Math.random() * length);
		locker.put("HashDPLID", index);
		return toHashMap(index);
	}

	/**
	 * Returns the next value in the produced data. When it gets to the end it
	 * will start from the beginning.
	 * 
	 * @return Object that represents the data
	 */
	public synchronized LinkedHashMap getNextData() {
		iPosition++;
		// complete turns true on the call that reaches the last data row. With 3 rows, the third
		// call gives position 2, and 2 + 1 == 3.
		complete = iPosition + 1 == length;
		// Wraps around so calls after the last row restart at row 0. A file with only a header
		// makes length 0 and this divides by zero.
		iPosition = iPosition % length;
		locker.put("HashDPLID", iPosition);
		return toHashMap(iPosition);
	}

	/**
	 * Returns the next value in the produced data. When it gets to the end it
	 * will start from the beginning.
	 * 
	 * @return Object that represents the data
	 */
	public synchronized LinkedHashMap getNextDataRaw() {
		iPosition++;
		complete = iPosition + 1 == length;
		iPosition = iPosition % length;
		locker.put("HashDPLID", iPosition);
		
		LinkedHashMap result= new LinkedHashMap();
		
		int size = Math.min(parsedFile[iPosition + 1].length, parsedFile[0].length);
	
		for (int i = 0; i < size; i++) {
			String key = String.valueOf(parsedFile[0][i]).trim();
			String value = String.valueOf(parsedFile[iPosition + 1][i]).trim();
			// Unlike getNextData, no "=" evaluation happens here; only one pair of surrounding
			// double quotes is removed.
			if (value.startsWith("\"") && value.endsWith("\"")) {
				value = value.substring(1, value.length()-1) .trim();
			}
			result.put(key, value);
		}
		

		return result;
	}

	/**
	 * Gets the data by index (starting from index 0)
	 * 
	 * @param index
	 *            index of the data
	 * @return Object data
	 */
	public synchronized LinkedHashMap getDataByIndex(int index) {
		// The index is not range checked; values outside 0..length-1 fail when the row is read.
		locker.put("HashDPLID", index);
		return toHashMap(index);

	}

	/**
	 * Tears down the implementation. Once the implementation is torn down we
	 * can't use the object again
	 * 
	 */
	public void tearDown() {
		parsedFile = null;
		iPosition = 0;
		length = 0;
	}

	public void print() {
		// length excludes the header, so the last row of the file is not printed. A blank line
		// follows the header row.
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

	private String execute(String js, Context cx) {
		try {
			// The inherited stringSetup loads rows without preparing the scope.
			if (scope == null)
				initialize();
			// Wrapping the expression in a function call lets the cell hold a single expression
			// whose value is returned.
			String command = "(function(){ return " + js + ";})();";
			Object evaled = cx.evaluateString(scope, command, "include.js", 1,
					null);
			if (evaled instanceof NativeJavaObject) {
				evaled = ((NativeJavaObject) evaled).unwrap();
			}
			// Whole JavaScript numbers come back as Double; converting them to int makes 3.0 print
			// as "3" instead of "3.0".
			if (evaled instanceof Double) {
				int evaluatedInt = ((Double) evaled).intValue();
				if (((Double) evaled).doubleValue() == evaluatedInt)
					evaled = evaluatedInt;
			}
			return evaled.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the cell value becomes this message instead of an exception, so one bad
			// cell does not stop the row.
			return "found error in ='"+ js +"', Check Error log.";
		}
	}
	
	public synchronized String execute(String js) {

		// Each call enters and leaves its own Rhino context around the evaluation.
		Context cx = Context.enter();
		String temp= execute (js,cx);
		

		Context.exit();
		return temp;
	}
}

package com.peldaria.enterprise.tool.dpl.provided;

import com.peldaria.enterprise.tool.dpl.DPLException;
import com.peldaria.enterprise.tool.dpl.DataProduction;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Properties;

/**
 * This class produces data from a database using a query.
 * 
 */

public class RDBMSDPL implements DataProduction {
	private ResultSet result;
	private String[] row;
	private int columnCount;
	private Connection conn;
	Statement stmt;
	private boolean hasMore;
	private boolean next = false;

	/**
	 * TheSetup method with no parameters is not allowed in for RDBMSDPL. It
	 * shows an exception if this method is used
	 * 
	 * @throw DPLException indicated the following message:"Setup without
	 *        parameters is not allow. Please use setup with the next values
	 *        connector, url, login, password, and query"
	 */
	public void setup() throws DPLException {
		throw new DPLException("Setup without parameters is not allow. "
				+ "Please use setup with the next values "
				+ " connector, url, login, password, and query");
	}

	public void setup(String connector, String url, String login,
			String password, String query, String schema) throws DPLException {
		try {
			Class c = Thread.currentThread().getContextClassLoader()
					.loadClass(connector);
			Driver driver = (Driver) c.newInstance();

			DriverManager.registerDriver(driver);
			Enumeration<Driver> enume = DriverManager.getDrivers();
			while (enume.hasMoreElements()) {
				System.out.println(enume.nextElement().getClass().getName());
			}

			Properties prop = new Properties();
			prop.put("user", login);
			prop.put("password", password);

			conn = driver.connect(url, prop);

			// Only drivers whose class name starts with "oracle" get the schema switch; schema is
			// ignored otherwise.
			if (connector.toLowerCase().startsWith("oracle")) {
				conn.createStatement().execute(
						"alter session set current_schema=" + schema);
			}
			// A scrollable result set is needed for first, absolute and beforeFirst used by the
			// getters.
			stmt = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			result = stmt.executeQuery(query);
			ResultSetMetaData metadata = result.getMetaData();
			columnCount = metadata.getColumnCount();

			row = new String[columnCount];
			result.beforeFirst();

		} catch (Exception e) {
			e.printStackTrace();
			throw new DPLException(e);
		}
	}

	/**
	 * Gets the current row on the table query in tabula format.
	 * 
	 * @return String [] that represents the data
	 */
	public synchronized String[] getData() {
		try {
			// A cursor before the first row or past the last is moved back to the first row, so
			// reads wrap around.
			if (result.isBeforeFirst()) {
				result.first();
			}
			if (result.isAfterLast()) {
				result.first();
			}
			// A new array for each row, so the row a virtual user holds is not overwritten by the next call.
			row = new String[columnCount];
			for (int i = 0; i < columnCount; i++) {
				row[i] = result.getString(i + 1);
			}
			return row;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Returns data from a random row in the table
	 * 
	 * @return String [] that represents the data
	 */
	public String[] getRandomData() {
		try {
			result.last();
			result.absolute(1 + (int) (Math.random() * result.getRow()));
		} catch (Exception e) {
			System.out.println(e);
		}
		return getData();

	}

	/**
	 * Returns the next value in the produced data. When it gets to the end it
	 * will start from the beginning.
	 * 
	 * @return Object that represents the data
	 */
	public synchronized String[] getNextData() {

		try {
			// hasMore is stored but not read; getData moves the cursor back to the first row when
			// next runs past the end.
			hasMore = result.next();
			return getData();

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Informs whether there are rows after the cursor.
	 * 
	 * @return false once the cursor is on the last row, or when the result has no rows.
	 */
	public boolean hasMoreData() {

		try {

			// Before the first row of an empty result, isBeforeFirst is false and getRow is 0.
			return result.isBeforeFirst() || result.getRow() != 0 && !result.isLast();

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * Delegates to hasMoreData.
	 * 
	 * @return the result of hasMoreData.
	 */
	public boolean hasMore() {
		return hasMoreData();
	}

	/**
	 * Returns data using an index.
	 * 
	 * @param index
	 *            index of row
	 * 
	 * @return String [] that represents the data
	 */
	public String[] getDataByIndex(int index) {
		try {

			// Row indexes start at 0 here and at 1 in JDBC. If the move fails, the current row is
			// returned instead.
			result.absolute(index + 1);
			return getData();

		} catch (Exception e) {
			e.printStackTrace();
			return getData();
		}
	}

	/**
	 * Tears down the implementation. Once the implementation is torn down we
	 * can't use the object again
	 * 
	 */
	public void tearDown() {
		try {
			result.close();
			stmt.close();
			conn.close();
			conn = null;
			stmt = null;
			result = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

package com.peldaria.enterprise.tool.dpl.provided;

import com.peldaria.enterprise.tool.dpl.DPLException;
import com.peldaria.enterprise.tool.dpl.DataProduction;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.Map;
import java.util.Properties;

/**
 * This class produces data using a database and using map.
 * 
 */

public class RDBMSMapDPL implements DataProduction, MapDPL {
	/**
	 * The connection settings are kept so the query can be run again.
	 */
	private ResultSet result;
	
	private String[] names;
	private int columnCount;
	private Connection conn;
	private Statement stmt;
	private String connector;
	private String url;
	private String login;
	private String password;
	private String query;
	private String schema;
	private boolean empty;

	/**
	 * TheSetup method with no parameters is not allowed. It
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

	/**
	 * Setups the DPL using a 
	 * Class name for the JDBC driver, a 
	 * URL for the location of the DB and using the following properties: 
	 * @param theConnector Class name for the JDBC driver. For example oracle.jdbc.driver.OracleDriver.
	 * @param theUrl URL for the location of the DB, for example jdbc:oracle:thin:@db.example:1521:orcl.
	 * @param theLogin User name that executes the query.
	 * @param thePassword Password of the user that execute the query
	 * @param theQuery Query that will the data for the DPL
	 * @param theSchema Schema where the table is.
	 * 
	 * @throws Exception when the connection could not be done. Generally it is a ClassNotFoundException or SQLException
	 */
	public void setup(String theConnector, String theUrl, String theLogin,
			String thePassword, String theQuery, String theSchema) throws Exception {
		connector = theConnector;
		url= theUrl;
		login = theLogin;
		password = thePassword;
		query = theQuery;
		schema = theSchema;
		
		setupAux();
	}
	
	
	/**
	 * Opens a new connection and query each time it is called; getData calls it again to restart a
	 * forward-only result.
	 */
	public void setupAux() throws Exception {
	
		try {
			Class c = Thread.currentThread().getContextClassLoader()
					.loadClass(connector);
			Driver driver = (Driver) c.newInstance();

			DriverManager.registerDriver(driver);
			DriverManager.getDrivers();
			
			
			
			System.out.println("Driver "+driver+"  ");
			
			
			Properties prop = new Properties();
			prop.put("user", login);
			prop.put("password", password);

			conn = driver.connect(url, prop);

			if (connector.toLowerCase().startsWith("oracle")) {
				conn.createStatement().execute(
						"alter session set current_schema=" + schema);
			}
			stmt = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			
			

			result = stmt.executeQuery(query);
			ResultSetMetaData metadata = result.getMetaData();
			columnCount = metadata.getColumnCount();
			empty = !result.isBeforeFirst();
			result.beforeFirst();
			// Column labels from the metadata become the map keys, in column order.
			names = new String[columnCount];
			for(int i= 0;i< columnCount;i++) {
				names[i] = metadata.getColumnLabel(i+1);
			}

		

		} catch (Exception e) {
			
			throw new Exception(e);
		}
	}

	/**
	 * Informs of there is more data to get.
	 * 
	 * @return true if there is more data to get.
	 */
	public boolean hasMoreData() {
		
		if (empty)return false;
		
		try {

			// getNextData reads a row before it moves, so there is more data until the cursor
			// has passed the last row.
			return ! result.isAfterLast();

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * Informs of there is more data to get.
	 * 
	 * @return true if there is more data to get.
	 */
	public boolean hasMore() {
		return hasMoreData();
	}

	/**
	 * Returns a Java map with a clean data call
	 * 
	 * @return Object that represents the data
	 */
	public synchronized Map getData() {
		if (empty) return new Properties();
		String row[] = new String[names.length];
		try {

			// Scrollable results wrap back to the first row. Forward-only results cannot, so the
			// query is run again from the start.
			if (result.getType() != ResultSet.TYPE_FORWARD_ONLY) {
				if (result.isBeforeFirst()) {
					result.first();
				}
				if (result.isAfterLast()) {
					result.first();
				}
			} else {
				if (result.isAfterLast()) {
					
					
						setupAux();
						return getData();
					
				}
			}
			for (int i = 0; i < columnCount; i++) {
				row[i] = result.getString(i + 1);
			}
			return toMap(row);

		} catch (Exception e) {
			e.printStackTrace();
			return null;

		}
	}

	/**
	 * Getter method for nextdata
	 * 
	 * @return Object that represents the data
	 */
	public synchronized Map getNextData() {

		try {
			// The row is read before the cursor moves, so the first call returns the first row and
			// the next call returns the row after it.
			Map map = getData();
			result.next();
			return map;

		} catch (Exception e) {
			e.printStackTrace();
			return null;

		}

	}

	public Map toMap(String[] row) {

		Map map = new Properties();

		for (int i = 0; i < names.length; i++) {
			// Properties takes no null values, so a SQL NULL column is left out of the row.
			if (row[i] != null)
				map.put(names[i], row[i]);
		}
		return map;
	}

	/**
	 * Returns a Java map using an index.
	 * 
	 * @return Object that represents the data
	 */
	public Map getDataByIndex(int index) {

		try {

			result.absolute(index + 1);

			return getData();

		} catch (Exception e) {
			e.printStackTrace();
			return getData();
		}
	}

	/** Getter for property randomData. */
	public Map getRandomData() {
		try {

			result.last();
			result.absolute(1 + (int) (Math.random() * result.getRow()));

		} catch (Exception e) {
			System.out.println(e);
		}
		return getData();
	}

	public void tearDown() {
		try {
			// If any close throws, the later resources stay open and the fields keep their values.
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

/*
 * Keeps one shared PeldariaReportGenerator per distinct connection configuration, in static maps
 * keyed by a UUID of the connection settings. It also lists the known connections with their pool
 * usage. Both maps are read and written only while holding the lock on peldariaReportGenerators.
 */
package com.peldaria.enterprise.persistence.reports;

import com.peldaria.enterprise.util.Pair;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class PoolConnections {
  
  private final static HashMap<String, PeldariaReportGenerator> peldariaReportGenerators = new HashMap<String, PeldariaReportGenerator>();
  /**
   * Maps the same keys to the configured connection URL, so availableConnections can list them.
   */
  private final static HashMap<String, String> connectionNames = new HashMap<String, String>();
  
  /**
   * Creates the generator the first time a configuration is requested and returns the cached one
   * afterwards, so equal settings share one generator and its pool.
   */
  public static PeldariaReportGenerator getReportGenerator(HashMap<String, String> options) {
    String config = getHashCode(options);
    synchronized (peldariaReportGenerators) {
      if (!peldariaReportGenerators.containsKey(config)) {
        peldariaReportGenerators.put(config, new PeldariaReportGenerator(options));
        // The URL is stored under the same key in the same step, so both maps always hold the same
        // keys.
        connectionNames.put(config, options.get("hibernate.connection.url"));
      }
      return peldariaReportGenerators.get(config);
    }
  }
  
  /**
   * Looks up a generator by a key from getHashCode or availableConnections; an unknown key returns
   * null.
   */
  public static PeldariaReportGenerator getReportGenerator(String config) {
    synchronized (peldariaReportGenerators) {
      return peldariaReportGenerators.get(config);
    }
  }
  
  /**
   * The key is a name-based UUID (128 bits) of the settings written as a JSON array, so two
   * different configurations get different keys; missing values are written as null.
   */
  public static String getHashCode(HashMap<String, String> options) {
    String url = options.get("hibernate.connection.url");
    String user = options.get("hibernate.connection.username");
    String pass = options.get("hibernate.connection.password");
    String driver = options.get("hibernate.connection.driver");
    String database = options.get("hibernate.connection.database");
    return UUID.nameUUIDFromBytes(new JSONArray(Arrays.asList(url, user, pass, driver, database)).toString()
        .getBytes(StandardCharsets.UTF_8)).toString();
  }
  
  public static JSONArray availableConnections() throws Exception {
    JSONArray connections = new JSONArray();
    // Iterates under the lock getReportGenerator takes, so a new configuration can't come in meanwhile.
    synchronized (peldariaReportGenerators) {
      for (Map.Entry<String, String> entry : connectionNames.entrySet()) {
        JSONObject con = new JSONObject();
        connections.put(con);
        con.put("id", entry.getKey());
        con.put("url", entry.getValue());
        // Pair.first is the pool maximum and Pair.second is the number of sessions still
        // available.
        Pair<Integer, Integer> maxAvailable = peldariaReportGenerators.get(entry.getKey()).getMaxAvailableConnections();
        con.put("max", maxAvailable.first);
        con.put("available", maxAvailable.second);
      }
    }
    return connections;
  }
  
}

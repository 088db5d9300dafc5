/*
 * Builds one Hibernate session factory from the bundled configuration file, fixed c3p0 pool limits
 * and the caller's options, then hands out sessions while counting how many are open. When the
 * configured database host resolves to this machine's chosen local address, the connection URL is
 * rewritten to use localhost. getMaxAvailableConnections reports that count against the pool
 * maximum of 16, so each openSession must be matched by one closeSession. insertDebug writes a log
 * row with SQL chosen by whether the URL is Oracle.
 */
package com.peldaria.enterprise.persistence.util;

import com.peldaria.enterprise.util.Pair;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.StatelessSession;
import org.hibernate.Transaction;
import org.hibernate.cfg.AnnotationConfiguration;

public class HibernateUtil {
  
  /**
   * Pool bounds and timings handed to c3p0. MaxConsoleConnections also sets the ceiling reported
   * by getMaxAvailableConnections.
   */
  static public final int MinConsoleConnections = 1;
  static public final int MaxConsoleConnections = 16;
  static public final int TimeOut = 300;
  static public final int IdleTestPeriod = 2000;
  
  private final SessionFactory sessionFactory;
  private boolean ifOracle = false;
  
  /**
   * Raised by openSession and lowered by closeSession; it is this class's own tally, not the
   * pool's.
   */
  int totalOpenSessions;
  
  private SessionFactory getSessionFactory(HashMap<String, String> configurationMap) {
    try {
      AnnotationConfiguration ac = new AnnotationConfiguration();
      ac.configure("com/peldaria/utp/persistence/Hibernate.cfg.xml");
      ac.setProperty("hibernate.c3p0.min_size", "" + MinConsoleConnections);
      ac.setProperty("hibernate.c3p0.max_size", "" + MaxConsoleConnections);
      ac.setProperty("hibernate.c3p0.timeout", "" + TimeOut);
      ac.setProperty("hibernate.c3p0.idle_test_period", "" + IdleTestPeriod);
      
      String url = configurationMap.get("hibernate.connection.url");
      if ((url != null) && url.contains("jdbc:oracle")) {
        ifOracle = true;
        // This writes the dialect into the caller's map, so that map changes as a side effect and
        // the loop below passes the dialect on.
        configurationMap.put("hibernate.dialect", "org.hibernate.dialect.Oracle10gDialect");
      }
      
      for (Map.Entry<String, String> option : configurationMap.entrySet()) {
        // Options with null values are skipped, so the configuration file's settings for them stay
        // in place.
        if (option.getValue() != null) {
          if (!option.getKey().equals("hibernate.connection.url")) {
            ac.setProperty(option.getKey(), option.getValue());
          } else {
            Pattern pattern;
            if ((url != null) && url.contains("jdbc:oracle")) {
              pattern = Pattern.compile("@(.*?):1521", Pattern.DOTALL);
            } else {
              pattern = Pattern.compile("//(.*?):3306", Pattern.DOTALL);
            }
            Matcher matcher = pattern.matcher(option.getValue());
            String hostUrlName = new String();
            if (matcher.find()) {
              hostUrlName = matcher.group(1);
            }
            // compare the database host with the second local address to use localhost when they match
            String localIp = new String();
            Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces();
            // ctr counts addresses across all interfaces together: the first is skipped, the
            // second becomes localIp, and at the third both loops stop taking addresses. With
            // fewer than two addresses, localIp stays empty.
            int ctr = 0;
            while (e.hasMoreElements()) {
              NetworkInterface n = e.nextElement();
              Enumeration<InetAddress> ee = n.getInetAddresses();
              while (ee.hasMoreElements() && ctr < 3) {
                ctr++;
                if (ctr != 3) {
                  InetAddress i = ee.nextElement();
                  if (ctr == 2) {
                    localIp = i.getHostAddress();
                  }
                } else {
                  break;
                }
              }
            }
            // The host is compared only when one was found; an empty one would resolve to the
            // loopback address, and replacing the empty string would corrupt the URL.
            InetAddress machine = InetAddress.getByName(hostUrlName);
            String dnsIp = machine.getHostAddress();
            if (!hostUrlName.isEmpty() && localIp.equals(dnsIp)) {
              // String.replace swaps every occurrence of the host text anywhere in the URL, not
              // only in the host part.
              ac.setProperty(option.getKey(), option.getValue().replace(hostUrlName, "localhost"));
            } else {
              ac.setProperty(option.getKey(), option.getValue());
            }
          }
        }
      }
      // The final properties are logged with the password shown as "****", so the real value does
      // not reach standard output.
      Properties loggedProperties = new Properties();
      loggedProperties.putAll(ac.getProperties());
      if (loggedProperties.containsKey("hibernate.connection.password")) {
        loggedProperties.put("hibernate.connection.password", "****");
      }
      System.out.println(loggedProperties.toString());
      return ac.buildSessionFactory();
    } catch (Throwable ex) {
      // Log the exception.
      System.err.println("Initial SessionFactory creation failed." + ex);
      // Any failure, including network lookup errors, surfaces from the constructor as an Error
      // rather than a checked exception.
      throw new ExceptionInInitializerError(ex);
    }
  }
  
  public HibernateUtil(HashMap<String, String> configurationMap) {
    sessionFactory = getSessionFactory(configurationMap);
  }
  
  public void insertDebug(String theValue) throws HibernateException, SQLException {
    // A stateless session writes the row directly in its own transaction.
    StatelessSession slSession = sessionFactory.openStatelessSession();
    Transaction tx = slSession.beginTransaction();
    try {
      if (ifOracle) {
        // The Oracle path takes the id from a sequence and the time from sysdate through plain
        // JDBC; the other path leaves the id to the table and uses now().
        final String query = "insert into debugInfo (id,eventDate,log) values (debug_sequence.nextval,sysdate,?)";
        Connection conn = slSession.connection();
        CallableStatement cs = conn.prepareCall(query);
        cs.setString(1, theValue);
        cs.executeUpdate();
        cs.close();
        tx.commit();
        slSession.close();
      } else {
        final String query = "insert into debugInfo (eventDate,log) values (now(),:thevalue)";
        Query sentence = slSession.createSQLQuery(query);
        sentence.setParameter("thevalue", theValue);
        sentence.executeUpdate();
        tx.commit();
        slSession.close();
      }
    } catch (HibernateException he) {
      // Only Hibernate failures are rolled back here and rethrown; an SQLException from the JDBC
      // path propagates without this rollback.
      tx.rollback();
      throw he;
    }
  }
  
  public Pair<Integer, Integer> getMaxAvailableConnections() {
    // Returns (maximum, maximum minus open sessions), e.g. 3 open sessions give (16, 13).
    return new Pair<Integer, Integer>(MaxConsoleConnections, MaxConsoleConnections - totalOpenSessions);
  }
  
  public Session openSession() {
    totalOpenSessions++;
    return sessionFactory.openSession();
  }
  
  public void closeSession(Session session) {
    totalOpenSessions--;
    session.close();
  }
  
  public void closeFactory() {
    sessionFactory.close();
  }
}

/*
 * Implements Map as a store partitioned by thread group: every call finds the HashMap keyed by the
 * caller's ThreadGroup in one static ConcurrentHashMap. All TheLocker instances and all threads in
 * one group therefore see the same entries, while other groups stay apart. Most read methods give
 * an empty answer when the group has no map yet, while put, putAll and the view methods create it
 * on demand. Single-entry operations hold that group's HashMap lock while they touch it. The
 * string constants are key names for entries kept here.
 */
package com.peldaria.enterprise.tool.dpl.provided;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class TheLocker implements Map {

	public void setup() {

	}

	/**
	 * Returns 0 rather than creating a map when the caller's group has none yet.
	 */
	public int size() {
		HashMap def = getThreadHashMap();
		if (def == null)
			return 0;
		synchronized (def) {
			return def.size();
		}
	}

	public boolean isEmpty() {
		HashMap o = getThreadHashMap();
		if (o == null)
			return true;
		else
			synchronized (o) {
				return o.isEmpty();
			}
	}

	public boolean containsKey(Object key) {
		HashMap def = getThreadHashMap();
		if (def == null)
			return false;
		else
			synchronized (def) {
				return def.containsKey(key);
			}
	}

	public Set<Map.Entry<Object, Object>> entrySet() {
		HashMap def = getThreadHashMap();
		if (def == null) {
			// Creates the group's map if it is missing so that a view can be returned. The set
			// returned is the HashMap's own entry view, so changes through it reach the stored
			// entries.
			def = threads.computeIfAbsent(Thread.currentThread().getThreadGroup(), group -> new HashMap<Object, Object>());
		}
		return getThreadHashMap().entrySet();
	}

	public Collection values() {
		HashMap def = getThreadHashMap();
		if (def == null) {
			def = threads.computeIfAbsent(Thread.currentThread().getThreadGroup(), group -> new HashMap<Object, Object>());
		}
		return getThreadHashMap().values();
	}

	public boolean containsValue(Object obj) {
		HashMap def = getThreadHashMap();
		if (def == null) {
			return false;
		} else {	
			synchronized (def) {
				return def.containsValue(obj);
			}
		}
	}

	public Set keySet() {
		HashMap def = getThreadHashMap();
		if (def == null) {
			def = threads.computeIfAbsent(Thread.currentThread().getThreadGroup(), group -> new HashMap<Object, Object>());
		}
		return getThreadHashMap().keySet();
	}

	/**
	 * Drops the whole map for the caller's thread group rather than emptying it. Every other
	 * thread of the group loses the entries too, and the next write creates a fresh map.
	 */
	public void clear() {
		threads.remove(Thread.currentThread().getThreadGroup());
		return;
	}

	public void putAll(Map t) {
		HashMap def = getThreadHashMap();
		if (def == null) {
			def = threads.computeIfAbsent(Thread.currentThread().getThreadGroup(), group -> new HashMap<Object, Object>());
		}
		synchronized (def) {
			def.putAll(t);
		}
	}

	/**
	 * Chosen at compile time when the argument's static type is HashMap; it does the same as
	 * putAll(Map).
	 */
	public void putAll(HashMap map) {
		HashMap def = getThreadHashMap();
		if (def == null) {
			def = threads.computeIfAbsent(Thread.currentThread().getThreadGroup(), group -> new HashMap<Object, Object>());
		}
		synchronized (def) {
			def.putAll(map);
		}
	}

	/**
	 * Returns null both when the key is absent and when the group has no map yet.
	 */
	public Object remove(Object key) {
		HashMap def = getThreadHashMap();
		if (def == null) {
			return null;
		}
		synchronized (def) {
			return def.remove(key);
		}
	}

	/**
	 * Key names for locker entries; they are plain strings, so any equal string addresses the same
	 * entry.
	 */
	public static final String UserID = "__Locker_UserID_";
	public static final String ThinkTimeMax = "__Locker_ThinkTimeMax_";
	public static final String TestcaseName = "__Locker_TestcaseName_";
	public static final String TestcaseHashcode = "__Locker_TestcaseHashcode_";
	public static final String ThinkTimeMin = "__Locker_ThinkTimeMin_";
	public static final String ProxySelector = "__Locker_ProxySelector_";
	public static final String TestcaseUserID = "__Locker_TestcaseUserID_";
	public static final String Integrators = "__Locker_APC_INTEGRATORS_";
	public static final String PendingIntegrators = "__UTP_Admin_PendingIntegrators_";
	public static final String ProcessedRequest = "__Locker_PROCESSED_REQUEST_";
	public static final String ProcessedSteps = "__UTP_Admin_Processed_Steps_";
	public static final String ScenarioType = "__Locker_APC_SCENARIO_TYPE_";
	public static final String RuntimeAssertStore = "__Locker_RuntimeAssertStore_";
	public static final String AddThinkTimeToStep = "__Locker_AddThinkTimeToStep_";
	public static final String ReportThinkTimes = "__Locker_ReportThinkTimes_";
	public static final String ThinkTimeMaxStdDev = "__Locker_ThinkTimeMaxStdDev_";
	public static final String Connecting = "__Locker_Connecting_";
	public static final String Receiving = "__Locker_Receiving_";
	public static final String Sending = "__Locker_Sending_";
	public static final String Complete = "__UTP_Admin_Complete_";
	public static final String ScenarioWideDPLCache = "__Locker_ScenarioWideDPLCache_";
	public static final String CurrentScenarioWideDPLEntry = "__Locker_CurrentScenarioWideDPLEntry_";
	public static final String Waiting = "__Locker_Waiting_";
	public static final String currentTestcaseExecution = "__Locker_Current_Testcase_Execution_";
	public static final String currentRecordingTestcaseExecution = "__Locker_Current_Recording_Testcase_Execution_";
	public static final String ErrorPercentile = "__Locker_Error_Percentile_";
	public static final String PeldariaTestcaseExecution = "__Locker_TestcaseExecution_";
	public static final String InetAddress = "__UTP_Admin_InetAddress_";
	public static final String ScenarioExecutionId = "__Locker_Scenario_Execution_Id_";

	/**
	 * One HashMap per thread group; threads sharing a group share its map, and each access here
	 * holds the map's lock.
	 */
	private static final ConcurrentHashMap<ThreadGroup, HashMap<Object, Object>> threads = new ConcurrentHashMap<ThreadGroup, HashMap<Object, Object>>();

	/**
	 * computeIfAbsent makes creation atomic, so two threads of one group writing first at the same
	 * moment still end up sharing a single HashMap.
	 */
	public Object put(Object key, Object value) {
		HashMap def = getThreadHashMap();
		if (def == null) {
			def = threads.computeIfAbsent(Thread.currentThread().getThreadGroup(), group -> new HashMap<Object, Object>());
		}
		synchronized (def) {
			return def.put(key, value);
		}
	}

	/**
	 * Gets the HashMap of the current thread group
	 *
	 * @return The values stored for the current thread group, or null if none
	 */
	private HashMap<Object, Object> getThreadHashMap() {
		return threads.get(Thread.currentThread().getThreadGroup());
	}

	/**
	 * Reads from the map of the given thread's group instead of the caller's, so one thread can
	 * look up values held for another group.
	 */
	public Object get(Thread thread, Object key) {
		HashMap def = threads.get(thread.getThreadGroup());
		if (def == null) {
			return null;
		} else {
			synchronized (def) {
				return def.get(key);
			}
		}
	}

	/**
	 *
	 * Obtains the value from the map of values for a thread
	 *
	 * @param key
	 *            The locker key for which the value should be retrieved
	 * @return The locker value for the specified key
	 */
	public Object get(Object key) {
		HashMap def = getThreadHashMap();
		if (def == null) {
			return null;
		} else {
			synchronized (def) {
				return def.get(key);
			}
		}
	}

	/**
	 * Returns the stored HashMap itself, not a copy, or null when the group has none yet.
	 */
	public HashMap<Object, Object> getAll() {
		return getThreadHashMap();
	}

	/**
	 * Returns the same map as getAll, printing its hash code to standard output first.
	 */
	public HashMap<Object, Object> getData() {
		HashMap<Object, Object> h = getAll();
		System.out.println("Getting locker " + h.hashCode());
		return h;
	}
}

/*
 * Gives every ThreadGroup its own key-value map behind the Map interface: each call finds the
 * calling thread's group in one static ConcurrentHashMap, so every TheLocker instance reads and
 * writes the same per-group data. Read methods on a group with no map return empty results (0,
 * true, false, null) without creating one. Write methods and the three view getters create the
 * group's map on demand with computeIfAbsent, and clear removes it entirely.
 */
package com.peldaria.enterprise.tool.dpl.provided;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 
 * This class implements a hash for each threadgroup. The real interceptor
 * behaviour is therefore based not on threads but on threadgroups !!!
 * 
 */
public class TheLocker implements Map {

	/**
	 * Keyed by ThreadGroup, so all threads in one group share the same HashMap; each access to it
	 * holds its lock.
	 */
	private final static ConcurrentHashMap<ThreadGroup, HashMap<Object, Object>> threads =
			new ConcurrentHashMap();

	public int size() {
		HashMap values =
				threads.get(Thread.currentThread().getThreadGroup());
		// A group that has never written has no map yet; this counts as size 0, and the lookup
		// creates nothing.
		if (values == null)
			return (0);
		synchronized (values) {
			return (values.size());
		}
	}

	public boolean isEmpty() {
		HashMap values =
				threads.get(Thread.currentThread().getThreadGroup());
		if (values == null)
			return (true);
		else
			synchronized (values) {
				return (values.isEmpty());
			}
	}

	public boolean containsKey(Object key) {
		HashMap values =
				threads.get(Thread.currentThread().getThreadGroup());
		if (values == null)
			return (false);
		else
			synchronized (values) {
				return values.containsKey(key);
			}
	}

	public Set<java.util.Map.Entry<Object, Object>> entrySet() {
		HashMap values =
				threads.get(Thread.currentThread().getThreadGroup());
		if (values == null) {
			// computeIfAbsent returns the map already installed if another thread of the same
			// group created it first, so both threads end up using one map.
			values = threads.computeIfAbsent(Thread.currentThread().getThreadGroup(), group -> new HashMap());
		}
		return threads.get(Thread.currentThread().getThreadGroup()).entrySet();
	}

	public Collection values() {
		HashMap values =
				threads.get(Thread.currentThread().getThreadGroup());
		if (values == null) {
			values = threads.computeIfAbsent(Thread.currentThread().getThreadGroup(), group -> new HashMap());
		}
		return (threads.get(Thread.currentThread().getThreadGroup()).values());
	}

	public boolean containsValue(Object value) {
		HashMap values =
				threads.get(Thread.currentThread().getThreadGroup());
		if (values == null)
			return (false);
		else
			synchronized (values) {
				return (values.containsValue(value));
			}
	}

	public Set keySet() {
		HashMap values =
				threads.get(Thread.currentThread().getThreadGroup());
		if (values == null) {
			values = threads.computeIfAbsent(Thread.currentThread().getThreadGroup(), group -> new HashMap());
		}
		return (threads.get(Thread.currentThread().getThreadGroup()).keySet());
	}

	public void clear() {
		// This drops the group's whole map rather than emptying it, so the next write from this
		// group builds a fresh map.
		threads.remove(Thread.currentThread().getThreadGroup());
	}

	public void putAll(Map map) {
		HashMap values =
				threads.get(Thread.currentThread().getThreadGroup());
		if (values == null) {
			values = threads.computeIfAbsent(Thread.currentThread().getThreadGroup(), group -> new HashMap());
		}
		synchronized (values) {
			values.putAll(map);
		}
	}

	/**
	 * Returns null both when the key is absent and when the group has no map, and creates no map
	 * in either case.
	 */
	public Object remove(Object key) {
		HashMap values =
				threads.get(Thread.currentThread().getThreadGroup());
		if (values == null)
			return null;
		else
			synchronized (values) {
				return values.remove(key);
			}
	}

	public void setup() {

	}

	public Object put(Object key, Object value) {

		HashMap values =
				threads.get(Thread.currentThread().getThreadGroup());
		// The first put of a group creates its map once, even when two of its threads put at once.
		if (values == null) {
			values = threads.computeIfAbsent(Thread.currentThread().getThreadGroup(), group -> new HashMap());
		}
		synchronized (values) {
			return values.put(key, value);
		}
	}

	public Object get(Object key) {

		HashMap values =
				threads.get(Thread.currentThread().getThreadGroup());
		// Null is returned alike for a missing key, a key mapped to null, and a group with no map,
		// so callers cannot tell these apart from the result.
		if (values == null)
			return null;
		else
			synchronized (values) {
				return values.get(key);
			}
	}

	/**
	 * The compiler picks this overload over putAll(Map) when the argument's static type is
	 * HashMap; both copy into the group's map under its lock.
	 */
	public void putAll(HashMap theMap) {
		HashMap values =
				threads.get(Thread.currentThread().getThreadGroup());
		if (values == null) {
			values = threads.computeIfAbsent(Thread.currentThread().getThreadGroup(), group -> new HashMap());
		}
		synchronized (values) {
			values.putAll(theMap);
		}
	}

	// returns a copy of the current thread group's data
	public HashMap getAll() {
		HashMap values =
				threads.get(Thread.currentThread().getThreadGroup());
		// Copying under the lock gives the caller a snapshot it can read or change without
		// locking, and a group with no map yields an empty HashMap.
		HashMap output = new HashMap();
		if (values != null)
			synchronized (values) {
				output.putAll(values);
			}
		return (output);
	}

	@SuppressWarnings("unchecked")
	public HashMap getData() {
		// Same result as getAll, a fresh copy on each call.
		return getAll();
	}

}

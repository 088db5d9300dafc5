/*
 * Keeps a key/value store per thread group: every TheLocker instance reads and writes one static
 * map that links each ThreadGroup to its own HashMap, chosen by the calling thread's current
 * group. Reads such as get, size and containsKey return null, zero, false or empty when the group
 * has no map yet, and never create one. Writes and the entrySet, values and keySet views create
 * the map on demand with computeIfAbsent. Each single operation on a group's HashMap holds that
 * HashMap's monitor, since all threads of one group share it.
 */
package com.peldaria.enterprise.tool.dpl.provided;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class TheLocker implements Map {

	/**
	 * Static, so two TheLocker objects used from the same thread group see the same entries; a
	 * group's inner HashMap lives until clear removes it.
	 */
	private static ConcurrentHashMap<ThreadGroup, HashMap<Object, Object>> threads = new ConcurrentHashMap<ThreadGroup, HashMap<Object, Object>>();

	@Override
	public int size() {
		HashMap<Object, Object> values = threads.get(Thread.currentThread().getThreadGroup());
		if (values == null)
			return 0;
		// HashMap is not thread-safe and every thread in the group shares it, so each access locks
		// the map object itself.
		synchronized (values) {
			return values.size();
		}
	}

	@Override
	public boolean isEmpty() {
		HashMap<Object, Object> values = threads.get(Thread.currentThread().getThreadGroup());
		if (values == null)
			return true;
		synchronized (values) {
			return values.isEmpty();
		}
	}

	@Override
	public boolean containsKey(Object key) {
		HashMap<Object, Object> values = threads.get(Thread.currentThread().getThreadGroup());
		if (values == null)
			return false;
		synchronized (values) {
			return values.containsKey(key);
		}
	}

	@Override
	public Set<java.util.Map.Entry<Object, Object>> entrySet() {
		HashMap<Object, Object> values = threads.get(Thread.currentThread().getThreadGroup());
		if (values == null) {
			// computeIfAbsent is atomic on the ConcurrentHashMap, so threads of one group racing
			// here all get the same HashMap and none overwrites another's.
			values = threads.computeIfAbsent(Thread.currentThread().getThreadGroup(), group -> new HashMap<Object, Object>());
		}
		// Returns the HashMap's live entry view, not a copy, so changes made through it go
		// straight into the group's stored map.
		return threads.get(Thread.currentThread().getThreadGroup()).entrySet();
	}

	@Override
	public Collection values() {
		HashMap<Object, Object> values = threads.get(Thread.currentThread().getThreadGroup());
		if (values == null) {
			values = threads.computeIfAbsent(Thread.currentThread().getThreadGroup(), group -> new HashMap<Object, Object>());
		}
		return threads.get(Thread.currentThread().getThreadGroup()).values();
	}

	@Override
	public boolean containsValue(Object obj) {
		HashMap<Object, Object> values = threads.get(Thread.currentThread().getThreadGroup());
		if (values == null)
			return false;
		synchronized (values) {
			return values.containsValue(obj);
		}
	}

	@Override
	public Set keySet() {
		HashMap<Object, Object> values = threads.get(Thread.currentThread().getThreadGroup());
		if (values == null) {
			values = threads.computeIfAbsent(Thread.currentThread().getThreadGroup(), group -> new HashMap<Object, Object>());
		}
		return threads.get(Thread.currentThread().getThreadGroup()).keySet();
	}

	@Override
	public void clear() {
		// Drops the group's whole map, so the next write creates a fresh one; views handed out
		// earlier stay tied to the dropped map.
		threads.remove(Thread.currentThread().getThreadGroup());
	}

	@SuppressWarnings("unchecked")
	@Override
	public void putAll(Map t) {
		HashMap<Object, Object> values = threads.get(Thread.currentThread().getThreadGroup());
		if (values == null) {
			values = threads.computeIfAbsent(Thread.currentThread().getThreadGroup(), group -> new HashMap<Object, Object>());
		}
		synchronized (values) {
			values.putAll(t);
		}
	}

	@Override
	public Object remove(Object key) {
		HashMap<Object, Object> values = threads.get(Thread.currentThread().getThreadGroup());
		if (values == null)
			return null;
		synchronized (values) {
			return values.remove(key);
		}
	}

	public void setup() {
	}

	@Override
	public Object put(Object key, Object value) {
		HashMap<Object, Object> values = threads.get(Thread.currentThread().getThreadGroup());
		if (values == null) {
			values = threads.computeIfAbsent(Thread.currentThread().getThreadGroup(), group -> new HashMap<Object, Object>());
		}
		synchronized (values) {
			return values.put(key, value);
		}
	}

	@Override
	public Object get(Object key) {
		HashMap<Object, Object> values = threads.get(Thread.currentThread().getThreadGroup());
		if (values == null)
			return null;
		synchronized (values) {
			return values.get(key);
		}
	}

	@SuppressWarnings("rawtypes")
	public void putAll(HashMap map) {
		HashMap<Object, Object> values = threads.get(Thread.currentThread().getThreadGroup());
		if (values == null) {
			values = threads.computeIfAbsent(Thread.currentThread().getThreadGroup(), group -> new HashMap<Object, Object>());
		}
		synchronized (values) {
			values.putAll(map);
		}
	}

	public HashMap<Object, Object> getAll() {
		HashMap<Object, Object> values = threads.get(Thread.currentThread().getThreadGroup());
		// The copy is taken while holding the lock, so callers may change the result without
		// touching stored data; a group with no map yields an empty HashMap.
		HashMap<Object, Object> output = new HashMap<Object, Object>();
		if (values != null) {
			synchronized (values) {
				output.putAll(values);
			}
		}
		return output;
	}

	public HashMap<Object, Object> getData() {
		return getAll();
	}

}

package kd.bos.cache;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in of the platform's distributed cache: one in-memory store per region. It holds values,
 * values under a type, sets, lists and counters (kept as decimal text); an entry given a timeout
 * in seconds is gone once it has passed.
 */
public class DistributeSessionlessCache {

	private final Map<String, Entry> entries = new LinkedHashMap<>();

	private static class Entry {
		Object value;
		long expireAt;

		Entry(Object value, int timeoutSeconds) {
			this.value = value;
			expire(timeoutSeconds);
		}

		void expire(int timeoutSeconds) {
			expireAt = timeoutSeconds > 0 ? System.currentTimeMillis() + timeoutSeconds * 1000L : 0;
		}
	}

	private Object value(String key) {
		Entry entry = entries.get(key);
		if (entry != null && entry.expireAt != 0 && System.currentTimeMillis() >= entry.expireAt) {
			entries.remove(key);
			return null;
		}
		return entry == null ? null : entry.value;
	}

	public synchronized Object get(String key) {
		return value(key);
	}

	public synchronized void put(String key, Object value) {
		entries.put(key, new Entry(value, 0));
	}

	public synchronized void put(String key, Object value, int timeoutSeconds) {
		entries.put(key, new Entry(value, timeoutSeconds));
	}

	public synchronized void remove(String key) {
		entries.remove(key);
	}

	public synchronized void remove(String[] keys) {
		for (String key : keys) {
			entries.remove(key);
		}
	}

	// ---- values under a type ----

	private String typedKey(String type, String key) {
		return type + '\u0000' + key;
	}

	public synchronized void put(String type, String key, String value) {
		put(typedKey(type, key), value);
	}

	public synchronized void put(String type, String key, String value, int timeoutSeconds) {
		put(typedKey(type, key), value, timeoutSeconds);
	}

	public synchronized Object get(String type, String key) {
		return value(typedKey(type, key));
	}

	public synchronized List<String> get(String type, String[] keys) {
		List<String> values = new ArrayList<>(keys.length);
		for (String key : keys) {
			values.add((String) value(typedKey(type, key)));
		}
		return values;
	}

	public synchronized void remove(String type, String key) {
		entries.remove(typedKey(type, key));
	}

	// ---- sets ----

	@SuppressWarnings("unchecked")
	private LinkedHashSet<String> set(String key, boolean create) {
		Object set = value(key);
		if (set == null && create) {
			set = new LinkedHashSet<String>();
			entries.put(key, new Entry(set, 0));
		}
		return (LinkedHashSet<String>) set;
	}

	public synchronized void addToSet(String key, String[] values, int timeoutSeconds) {
		set(key, true).addAll(Arrays.asList(values));
		entries.get(key).expire(timeoutSeconds);
	}

	public synchronized String[] getSetValues(String key) {
		LinkedHashSet<String> set = set(key, false);
		return set == null ? new String[0] : set.toArray(new String[0]);
	}

	public synchronized int getSetLength(String key) {
		LinkedHashSet<String> set = set(key, false);
		return set == null ? 0 : set.size();
	}

	public synchronized void removeSetValues(String key, String[] values) {
		LinkedHashSet<String> set = set(key, false);
		if (set != null) {
			set.removeAll(Arrays.asList(values));
		}
	}

	// ---- lists ----

	@SuppressWarnings("unchecked")
	public synchronized void addList(String key, String[] values, int timeoutSeconds) {
		Object list = value(key);
		if (list == null) {
			list = new ArrayList<String>();
			entries.put(key, new Entry(list, 0));
		}
		((List<String>) list).addAll(Arrays.asList(values));
		entries.get(key).expire(timeoutSeconds);
	}

	public synchronized void resetList(String key, String[] values, int timeoutSeconds) {
		entries.put(key, new Entry(new ArrayList<>(Arrays.asList(values)), timeoutSeconds));
	}

	@SuppressWarnings("unchecked")
	public synchronized String[] getList(String key) {
		Object list = value(key);
		return list == null ? new String[0] : ((List<String>) list).toArray(new String[0]);
	}

	// ---- counters ----

	private void add(String key, int delta) {
		Entry entry = entries.get(key);
		Object current = value(key);
		BigDecimal count = current == null ? BigDecimal.ZERO : new BigDecimal(current.toString());
		String next = count.add(BigDecimal.valueOf(delta)).toPlainString();
		if (current == null) {
			entries.put(key, new Entry(next, 0));
		} else {
			entry.value = next;
		}
	}

	public synchronized void inc(String key) {
		add(key, 1);
	}

	public synchronized void inc(String key, int timeout, TimeUnit unit) {
		add(key, 1);
		entries.get(key).expire((int) unit.toSeconds(timeout));
	}

	public synchronized void decr(String key) {
		add(key, -1);
	}
}

package logic.program.reasoners;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * A map from keys to lists of values.
 */
public class ListHash<K, V> {
	private final HashMap<K, List<V>> map = new HashMap<>();

	public void put(K key, V value) {
		map.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
	}

	public List<V> get(K key) {
		return map.getOrDefault(key, new ArrayList<>());
	}

	/**
	 * The values of all the keys, without repeats, in a new collection.
	 */
	public Collection<V> getAll(Collection<K> keys) {
		LinkedHashSet<V> res = new LinkedHashSet<>();
		for (K k : keys)
			res.addAll(get(k));
		return res;
	}
}

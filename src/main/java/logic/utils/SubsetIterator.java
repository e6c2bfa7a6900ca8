/*
 * iterator() builds every pair at once. For each non-empty subset of the qualifying elements,
 * first holds the chosen elements in their original order and second holds all the others.
 * condition is tested again on each call.
 */
package logic.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Each non-empty subset of the elements that meet the condition, paired with the rest of the
 * elements.
 */
public abstract class SubsetIterator<T> implements Iterable<Pair<List<T>>> {
	private final List<T> elements;

	public SubsetIterator(Collection<T> elements) {
		this.elements = new ArrayList<>(elements);
	}

	public abstract boolean condition(T element);

	@Override
	public Iterator<Pair<List<T>>> iterator() {
		List<Integer> ok = new ArrayList<>();
		for (int i = 0; i < elements.size(); i++)
			if (condition(elements.get(i)))
				ok.add(i);
		List<Pair<List<T>>> res = new ArrayList<>();
		// With k qualifying elements there are 2^k−1 masks. For example, k=2 gives masks 1, 2 and
		// 3.
		for (long mask = 1; mask < (1L << ok.size()); mask++) {
			List<T> first = new ArrayList<>(), second = new ArrayList<>(elements);
			// Removing from the highest index down keeps the lower indices valid, and add(0, ...)
			// restores the original order. For example, with [a,b,c], ok=[0,2] and mask 3, this
			// removes c and then a, giving first [a,c] and second [b].
			for (int j = ok.size() - 1; j >= 0; j--)
				if ((mask & (1L << j)) != 0)
					first.add(0, second.remove((int) ok.get(j)));
			res.add(new Pair<>(first, second));
		}
		return res.iterator();
	}
}

// Stand-in for the collection helpers of a utility library that no registry serves: only the members this project calls.
package com.yucasolutions.utils.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class ListUtils {

	public static <T, R> ArrayList<R> transform(Collection<T> list, Function<? super T, ? extends R> f) {
		ArrayList<R> res = new ArrayList<>();
		for (T t : list)
			res.add(f.apply(t));
		return res;
	}

	public static <T> ArrayList<T> allthat(Collection<T> list, Predicate<? super T> p) {
		ArrayList<T> res = new ArrayList<>();
		for (T t : list)
			if (p.test(t))
				res.add(t);
		return res;
	}

	public static <T> boolean allof(Collection<T> list, Predicate<? super T> p) {
		return list.stream().allMatch(p);
	}

	public static <T> T first(Collection<T> list) {
		return list.isEmpty() ? null : list.iterator().next();
	}

	public static boolean hasInfo(Collection<?> list) {
		return list != null && !list.isEmpty();
	}

	public static String listToString(Collection<?> list, String separator) {
		return list.stream().map(String::valueOf).collect(Collectors.joining(separator));
	}
}

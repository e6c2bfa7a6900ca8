/*
 * Two values of one type, held in final public fields.
 */
package logic.utils;

public class Pair<T> {
	public final T first;
	public final T second;

	public Pair(T first, T second) {
		this.first = first;
		this.second = second;
	}
}

/*
 * Maps variables to terms in insertion order; the copy constructor gives a separate map over the
 * same term objects.
 */
package logic.core;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Bindings of variables to terms; get follows chains of bound variables.
 */
public class Substitution implements Iterable<Variable> {
	private final LinkedHashMap<Variable, Term> map;

	public Substitution() {
		map = new LinkedHashMap<>();
	}

	public Substitution(Substitution s) {
		map = new LinkedHashMap<>(s.map);
	}

	public boolean contains(Variable v) {
		return map.containsKey(v);
	}

	/**
	 * Stops at a non-variable or an unbound variable: with ?X to ?Y and ?Y to f(?Z), ?X gives
	 * f(?Z), unchanged inside.
	 */
	public Term get(Variable v) {
		Term t = v;
		while (t instanceof Variable && map.containsKey(t))
			t = map.get(t);
		return t;
	}

	public void put(Variable v, Term t) {
		map.put(v, t);
	}

	@Override
	public Iterator<Variable> iterator() {
		return map.keySet().iterator();
	}

	@Override
	public String toString() {
		return map.toString();
	}
}

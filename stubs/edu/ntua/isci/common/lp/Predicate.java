// Stand-in for the Rapid engine, which is not served: it hands the rewriting on to Graal.
package edu.ntua.isci.common.lp;

public class Predicate {

	private final String name;
	private final int arity;

	public Predicate(String name, int arity) {
		this.name = name;
		this.arity = arity;
	}

	public String getName() {
		return name;
	}

	public int getArity() {
		return arity;
	}

}

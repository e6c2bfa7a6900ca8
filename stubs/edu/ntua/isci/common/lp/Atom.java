// Stand-in for the Rapid engine, which is not served: it hands the rewriting on to Graal.
package edu.ntua.isci.common.lp;

public class Atom {

	private final Predicate predicate;
	private final Arguments arguments;

	public Atom(Predicate predicate, Term[] terms) {
		this.predicate = predicate;
		this.arguments = new Arguments(terms);
	}

	public Predicate getPredicate() {
		return predicate;
	}

	public Arguments getArguments() {
		return arguments;
	}

}

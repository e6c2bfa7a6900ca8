// Stand-in for the Rapid engine, which is not served: it hands the rewriting on to Graal.
package edu.ntua.isci.common.lp;

public class Arguments {

	private final Term[] terms;

	Arguments(Term[] terms) {
		this.terms = terms;
	}

	public Term[] getTerms() {
		return terms;
	}

}

// Stand-in for the Rapid engine, which is not served: it hands the rewriting on to Graal.
package edu.ntua.isci.common.lp;

public class Variable extends Term {

	private final String name;

	public Variable(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

}

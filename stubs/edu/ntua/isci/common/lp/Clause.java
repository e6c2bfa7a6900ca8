// Stand-in for the Rapid engine, which is not served: it hands the rewriting on to Graal.
package edu.ntua.isci.common.lp;

import java.util.Collection;

public class Clause {

	private final Atom head;
	private final Collection<Atom> body;

	public Clause(Atom head, Collection<Atom> body) {
		this.head = head;
		this.body = body;
	}

	public Atom getHead() {
		return head;
	}

	public Collection<Atom> getBody() {
		return body;
	}

}

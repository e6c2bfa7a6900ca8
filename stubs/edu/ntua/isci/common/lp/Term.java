// Stand-in for the Rapid engine, which is not served: it hands the rewriting on to Graal.
package edu.ntua.isci.common.lp;

public abstract class Term {
}

package logic.core.unification;

import logic.core.Substitution;
import logic.core.Term;

public interface UnificationMaker {
	/**
	 * Extends s so that it unifies a and b; false when they do not unify.
	 */
	boolean unify(Term a, Term b, Substitution s);
}

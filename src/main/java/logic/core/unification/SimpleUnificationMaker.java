package logic.core.unification;

import logic.core.FTerm;
import logic.core.Substitution;
import logic.core.Term;
import logic.core.Variable;

/**
 * Syntactic unification. Literals unify only with the same symbol, arity and polarity; frozen
 * variables behave as constants.
 */
public class SimpleUnificationMaker implements UnificationMaker {

	@Override
	public boolean unify(Term a, Term b, Substitution s) {
		a = a instanceof Variable ? s.get((Variable) a) : a;
		b = b instanceof Variable ? s.get((Variable) b) : b;
		if (a instanceof Variable && b instanceof Variable && a.equals(b))
			return true;
		if (isFree(a) || isFree(b))
			return bind(a, b, s);
		if (!(a instanceof FTerm && b instanceof FTerm))
			return false;
		FTerm f = (FTerm) a, g = (FTerm) b;
		if (!f.getSymbol().equals(g.getSymbol()) || f.getArity() != g.getArity() || f.isPositive() != g.isPositive())
			return false;
		for (int i = 0; i < f.getArity(); i++)
			if (!unify(f.getSubTerms().get(i), g.getSubTerms().get(i), s))
				return false;
		return true;
	}

	protected boolean isFree(Term t) {
		return t instanceof Variable && !((Variable) t).isFrozen();
	}

	/**
	 * One of a and b is a free variable.
	 */
	protected boolean bind(Term a, Term b, Substitution s) {
		if (isFree(a))
			s.put((Variable) a, b);
		else
			s.put((Variable) b, a);
		return true;
	}
}

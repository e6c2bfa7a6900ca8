package logic.core;

import java.util.ArrayList;
import java.util.List;

import logic.core.unification.UnificationMaker;

/**
 * An atom, a literal, a constant or a function term: a symbol over sub-terms, positive or negated.
 */
public class FTerm extends Term {
	private final String symbol;
	private final List<Term> subTerms;
	private boolean positive = true;

	public FTerm(String symbol) {
		this(symbol, new ArrayList<Term>());
	}

	public FTerm(String symbol, List<? extends Term> subTerms) {
		this.symbol = symbol;
		this.subTerms = new ArrayList<>(subTerms);
	}

	public String getSymbol() {
		return symbol;
	}

	public List<Term> getSubTerms() {
		return subTerms;
	}

	public int getArity() {
		return subTerms.size();
	}

	public boolean isPositive() {
		return positive;
	}

	public void setPositive(boolean positive) {
		this.positive = positive;
	}

	public FTerm complement() {
		positive = !positive;
		return this;
	}

	/**
	 * Fresh predicates made when reading an ontology start with "_"; every other atom is original.
	 */
	public boolean isOriginal() {
		return !symbol.startsWith("_");
	}

	public boolean unify(FTerm other, Substitution s, UnificationMaker um) {
		return um.unify(this, other, s);
	}

	/**
	 * The distinct variables, in order of appearance.
	 */
	public List<Variable> getVariables() {
		List<Variable> all = new ArrayList<>(), res = new ArrayList<>();
		getVariables(all);
		for (Variable v : all)
			if (!res.contains(v))
				res.add(v);
		return res;
	}

	/**
	 * Adds every occurrence of a variable, so that tags reach each occurrence.
	 */
	public void getVariables(List<Variable> vars) {
		for (Term t : subTerms) {
			if (t instanceof Variable)
				vars.add((Variable) t);
			else
				((FTerm) t).getVariables(vars);
		}
	}

	public boolean findSubterm(Variable v) {
		for (Term t : subTerms)
			if (t.equals(v) || (t instanceof FTerm && ((FTerm) t).findSubterm(v)))
				return true;
		return false;
	}

	@Override
	public FTerm apply(Substitution s) {
		List<Term> l = new ArrayList<>();
		for (Term t : subTerms)
			l.add(t.apply(s));
		FTerm f = new FTerm(symbol, l);
		f.positive = positive;
		return f;
	}

	@Override
	public FTerm clone() {
		List<Term> l = new ArrayList<>();
		for (Term t : subTerms)
			l.add(t.clone());
		FTerm f = new FTerm(symbol, l);
		f.positive = positive;
		return f;
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder(positive ? "" : "not ").append(symbol);
		if (!subTerms.isEmpty()) {
			b.append('(');
			for (int i = 0; i < subTerms.size(); i++)
				b.append(i > 0 ? ", " : "").append(subTerms.get(i));
			b.append(')');
		}
		return b.toString();
	}
}

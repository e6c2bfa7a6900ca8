/*
 * Finds substitutions for a list of goals by depth-first backtracking. Goals are taken left to
 * right, and each one is tried against every literal that candidates returns. Subclasses narrow
 * the search by overriding candidates.
 */
package logic.program.reasoners;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import logic.core.FTerm;
import logic.core.Substitution;
import logic.core.unification.UnificationMaker;

/**
 * Literals that goals are matched against.
 */
public class ListLiteralsDB {
	private final Collection<FTerm> literals;
	private final UnificationMaker um;

	public ListLiteralsDB(Collection<FTerm> literals, UnificationMaker um) {
		this.literals = literals;
		this.um = um;
	}

	/**
	 * Every literal, whatever the goal. HashMapFactsDB overrides this to return only the goal's
	 * predicate.
	 */
	protected Collection<FTerm> candidates(FTerm goal) {
		return literals;
	}

	/**
	 * Every substitution that unifies each goal with some literal, consistently.
	 */
	public Iterable<Substitution> findSolution(List<FTerm> goals) {
		List<Substitution> res = new ArrayList<>();
		// All solutions are collected before returning, and an empty goal list yields exactly one
		// empty substitution.
		solve(goals, 0, new Substitution(), res);
		return res;
	}

	private void solve(List<FTerm> goals, int i, Substitution s, List<Substitution> res) {
		if (i == goals.size()) {
			res.add(s);
			return;
		}
		for (FTerm l : candidates(goals.get(i))) {
			// Each candidate unifies into a fresh copy, so a failed attempt leaves s unchanged for
			// the next one.
			Substitution next = new Substitution(s);
			if (goals.get(i).unify(l, next, um))
				solve(goals, i + 1, next, res);
		}
	}
}

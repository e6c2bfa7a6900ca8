package logic.program.reasoners;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import logic.core.FTerm;
import logic.core.Rule;
import logic.core.Substitution;
import logic.core.Variable;
import logic.core.unification.SimpleUnificationMaker;
import logic.program.Context;
import logic.utils.RewritingListeners;

/**
 * Keeps a set of rules free of rules that another one subsumes.
 */
public class ContainmentChecker {
	private final RewritingListeners listeners = new RewritingListeners(ContainmentChecker.class.getName());

	public RewritingListeners getListeners() {
		return listeners;
	}

	public void addRules(List<Rule> all, Context c, Rule rule) {
		List<Rule> news = new ArrayList<>();
		news.add(rule);
		addRules(all, news, c);
	}

	/**
	 * Drops from news the rules that a rule of all, or an earlier new one, subsumes; drops from
	 * all the rules that a kept one subsumes; adds the kept ones to all, to be expanded.
	 */
	public void addRules(Collection<Rule> all, Collection<Rule> news, Context c) {
		List<Rule> kept = new ArrayList<>();
		for (Rule n : new ArrayList<>(news)) {
			if (subsumedByAny(n, all, c) || subsumedByAny(n, kept, c)) {
				news.remove(n);
				continue;
			}
			all.removeIf(a -> {
				boolean s = subsumes(n, a, c);
				if (s)
					a.setTag(StatusInfo.subsumed());
				return s;
			});
			for (Rule k : new ArrayList<>(kept))
				if (subsumes(n, k, c)) {
					kept.remove(k);
					news.remove(k);
				}
			n.setTag(StatusInfo.toExpand());
			kept.add(n);
		}
		all.addAll(kept);
		listeners.rewrote(null, null, kept);
	}

	private boolean subsumedByAny(Rule r, Collection<Rule> rules, Context c) {
		for (Rule a : rules)
			if (subsumes(a, r, c))
				return true;
		return false;
	}

	/**
	 * True when a substitution maps the head of a into the head of b and its body into the body
	 * of b, with the variables of b frozen.
	 */
	public boolean subsumes(Rule a, Rule b, Context c) {
		Rule r = a.rename(c.getNewIndex()), f = b.clone();
		List<FTerm> goals = new ArrayList<>(), literals = new ArrayList<>();
		for (FTerm t : r.getHead())
			goals.add(new FTerm("_head", List.of(t)));
		goals.addAll(r.getBody());
		for (FTerm t : f.getHead())
			literals.add(new FTerm("_head", List.of(t)));
		literals.addAll(f.getBody());
		List<Variable> vars = new ArrayList<>();
		for (FTerm t : literals)
			t.getVariables(vars);
		vars.forEach(v -> v.setFrozen(true));
		Iterable<Substitution> it = new ListLiteralsDB(literals, new SimpleUnificationMaker()).findSolution(goals);
		return it.iterator().hasNext();
	}
}

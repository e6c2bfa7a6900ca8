/*
 * Saturates the queries breadth-first. Each rule in the queue that is still in the kept set is
 * resolved with every constraint. ContainmentChecker prunes the new rules, tags them, and they
 * join the queue. build must run before execute, because it builds the queries and creates the
 * checker. The checker's listener then forwards each step to this rewriter's listeners.
 */
package logic.program.reasoners;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.TreeSet;

import logic.core.Rule;
import logic.program.Context;

/**
 * Saturates the queries against the constraints by resolution until nothing new comes, keeping
 * only rules that no other one subsumes.
 */
public class ResolutionUCQRewriter extends GeneralRewriter {
	private List<Rule> constraints;
	private final CsaturationPieceUCQRewriter resolver = new CsaturationPieceUCQRewriter();
	/**
	 * Created in build, so execute relies on build having run first.
	 */
	private ContainmentChecker checker;

	public void setConstraints(List<Rule> constraints) {
		this.constraints = constraints;
	}

	@Override
	public void build(Context c) {
		for (Rule q : queries)
			q.build(c);
		checker = new ContainmentChecker();
		checker.getListeners().addListener(listeners);
	}

	@Override
	public Object execute(Context c) {
		// A TreeSet, so Rule must be comparable, and rules that compare equal collapse into one.
		TreeSet<Rule> all = new TreeSet<>();
		Queue<Rule> todo = new LinkedList<>(queries);
		// The starting queries pass through the checker too, so a subsumed query is dropped before
		// it is expanded.
		checker.addRules(all, new ArrayList<>(queries), c);
		while (!todo.isEmpty()) {
			Rule q = todo.poll();
			// Skips a rule that a later rule subsumed and removed from all after it was queued.
			if (!all.contains(q))
				continue;
			TreeSet<Rule> news = new TreeSet<>();
			for (Rule constraint : constraints)
				news.addAll(rewrite(constraint, q, c));
			// addRules removes from news both the subsumed rules and those dropped in favor of
			// another new rule, so only kept rules are queued.
			checker.addRules(all, news, c);
			todo.addAll(news);
		}
		UCQ = new ArrayList<>(all);
		return UCQ;
	}

	@Override
	public List<Rule> rewrite(Rule constraint, Rule query, Context c) {
		return resolver.saturate(constraint, query, c);
	}
}

package logic.core.unification;

import java.util.ArrayList;
import java.util.List;

import logic.core.FTerm;
import logic.core.Rule;
import logic.core.Substitution;
import logic.core.Term;
import logic.core.Variable;

/**
 * Unifies query atoms with a rule's atoms, binding the query's variables to the rule's terms. An
 * existential variable of the rule unifies only with variables of the query or other existential
 * ones.
 */
public class PieceUnificationMaker extends SimpleUnificationMaker {
	private final List<Variable> queryVars = new ArrayList<>(), existentials = new ArrayList<>();

	public PieceUnificationMaker(Rule rule, Rule query) {
		for (FTerm t : query.getHead())
			t.getVariables(queryVars);
		for (FTerm t : query.getBody())
			t.getVariables(queryVars);
		List<Variable> frontier = rule.getFrontier();
		for (FTerm t : rule.getHead())
			for (Variable v : t.getVariables())
				if (!frontier.contains(v))
					existentials.add(v);
	}

	@Override
	protected boolean bind(Term a, Term b, Substitution s) {
		if (isFree(a) && queryVars.contains(a))
			s.put((Variable) a, b);
		else if (isFree(b) && queryVars.contains(b))
			s.put((Variable) b, a);
		else if (existentials.contains(a) || existentials.contains(b)) {
			if (!existentials.contains(a) || !existentials.contains(b))
				return false;
			s.put((Variable) a, b);
		} else
			return super.bind(a, b, s);
		return true;
	}
}

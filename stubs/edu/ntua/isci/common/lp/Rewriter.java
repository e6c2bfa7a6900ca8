// Stand-in for the Rapid engine, which is not served: it hands the rewriting on to Graal.
package edu.ntua.isci.common.lp;

import fr.lirmm.graphik.graal.api.core.ConjunctiveQuery;
import fr.lirmm.graphik.graal.api.core.InMemoryAtomSet;
import fr.lirmm.graphik.graal.api.factory.TermFactory;
import fr.lirmm.graphik.graal.backward_chaining.pure.PureRewriter;
import fr.lirmm.graphik.graal.core.DefaultAtom;
import fr.lirmm.graphik.graal.core.DefaultConjunctiveQuery;
import fr.lirmm.graphik.graal.core.DefaultRule;
import fr.lirmm.graphik.graal.core.atomset.LinkedListAtomSet;
import fr.lirmm.graphik.graal.core.ruleset.LinkedListRuleSet;
import fr.lirmm.graphik.graal.core.term.DefaultTermFactory;
import fr.lirmm.graphik.util.DefaultURI;
import fr.lirmm.graphik.util.stream.CloseableIteratorWithoutException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Rewriter {

	private static final TermFactory fac = DefaultTermFactory.instance();

	/**
	 * The UCQ of the query over the rules; the head's arguments are the answer variables.
	 */
	public static List<Clause> rewrite(Clause query, Collection<Clause> rules) {
		LinkedListRuleSet onto = new LinkedListRuleSet();
		for (Clause r : rules)
			onto.add(new DefaultRule(toGraal(r.getBody()), toGraal(Arrays.asList(r.getHead()))));
		List<fr.lirmm.graphik.graal.api.core.Term> vars = new ArrayList<>();
		for (Term t : query.getHead().getArguments().getTerms())
			vars.add(fac.createVariable(((Variable) t).getName()));

		List<Clause> res = new ArrayList<>();
		CloseableIteratorWithoutException<ConjunctiveQuery> it = new PureRewriter()
				.execute(new DefaultConjunctiveQuery(toGraal(query.getBody()), vars), onto);
		while (it.hasNext()) {
			ConjunctiveQuery cq = it.next();
			Map<fr.lirmm.graphik.graal.api.core.Term, Variable> names = names(cq);
			// A rewriting may have unified answer variables: the head takes its answer variables.
			Atom head = new Atom(query.getHead().getPredicate(),
					cq.getAnswerVariables().stream().map(names::get).toArray(Term[]::new));
			res.add(new Clause(head, fromGraal(cq.getAtomSet(), names)));
		}
		it.close();
		return res;
	}

	// Graal's fresh variables are numbers: they are named V1, V2, ... apart from the other names.
	private static Map<fr.lirmm.graphik.graal.api.core.Term, Variable> names(ConjunctiveQuery cq) {
		Set<fr.lirmm.graphik.graal.api.core.Term> terms = new LinkedHashSet<>(cq.getAnswerVariables());
		terms.addAll(cq.getAtomSet().getTerms());
		Set<String> used = new HashSet<>();
		terms.forEach(t -> used.add(t.getLabel()));
		Map<fr.lirmm.graphik.graal.api.core.Term, Variable> res = new HashMap<>();
		int i = 0;
		for (fr.lirmm.graphik.graal.api.core.Term t : terms) {
			String name = t.getLabel();
			if (!Character.isLetter(name.charAt(0)))
				do
					name = "V" + ++i;
				while (used.contains(name));
			res.put(t, new Variable(name));
		}
		return res;
	}

	private static InMemoryAtomSet toGraal(Collection<Atom> atoms) {
		InMemoryAtomSet s = new LinkedListAtomSet();
		for (Atom a : atoms) {
			List<fr.lirmm.graphik.graal.api.core.Term> terms = new ArrayList<>();
			for (Term t : a.getArguments().getTerms())
				terms.add(fac.createVariable(((Variable) t).getName()));
			s.add(new DefaultAtom(new fr.lirmm.graphik.graal.api.core.Predicate(
					new DefaultURI(a.getPredicate().getName()), a.getPredicate().getArity()), terms));
		}
		return s;
	}

	private static List<Atom> fromGraal(InMemoryAtomSet atoms, Map<fr.lirmm.graphik.graal.api.core.Term, Variable> names) {
		List<Atom> res = new ArrayList<>();
		CloseableIteratorWithoutException<fr.lirmm.graphik.graal.api.core.Atom> it = atoms.iterator();
		while (it.hasNext()) {
			fr.lirmm.graphik.graal.api.core.Atom a = it.next();
			Term[] terms = a.getTerms().stream().map(names::get).toArray(Term[]::new);
			res.add(new Atom(new Predicate(a.getPredicate().getIdentifier().toString(), terms.length), terms));
		}
		return res;
	}

}

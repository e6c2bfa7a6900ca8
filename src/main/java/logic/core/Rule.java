package logic.core;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import logic.program.Context;
import logic.program.ExprAction;

import org.semanticweb.owlapi.apibinding.OWLManager;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLAxiom;
import org.semanticweb.owlapi.model.OWLClassExpression;
import org.semanticweb.owlapi.model.OWLDataFactory;
import org.semanticweb.owlapi.model.OWLSubClassOfAxiom;

/**
 * A rule "head :- body": the head holds atoms, the body literals. Seen as a clause, its positive
 * literals are the head atoms and the negated body literals. Rules are ordered by their text.
 */
public class Rule implements ExprAction, Comparable<Rule> {
	private TreeSet<FTerm> head = new TreeSet<>();
	private TreeSet<FTerm> body = new TreeSet<>();
	private Object tag;

	public Rule() {
	}

	public Rule(List<FTerm> body) {
		this.body.addAll(body);
	}

	public TreeSet<FTerm> getHead() {
		return head;
	}

	public TreeSet<FTerm> getBody() {
		return body;
	}

	public void addToHead(FTerm t) {
		head.add(t);
	}

	public void addToBody(FTerm t) {
		body.add(t);
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	private int negatives() {
		int n = 0;
		for (FTerm t : body)
			if (!t.isPositive())
				n++;
		return n;
	}

	public boolean isPositive() {
		return negatives() == 0;
	}

	public boolean isConstraint() {
		return head.isEmpty();
	}

	public boolean isCQ() {
		return head.size() + negatives() == 0;
	}

	public boolean isHornRule() {
		return head.size() + negatives() == 1;
	}

	public boolean isHornQuery() {
		return head.size() + negatives() <= 1;
	}

	public boolean hasAtMostNegative(int k) {
		return negatives() <= k;
	}

	public Rule toConstraint() {
		return clone();
	}

	/**
	 * A copy in definite form: an empty head takes the one negated body literal, made positive.
	 */
	public Rule toQueryRule() {
		Rule r = clone();
		if (r.head.isEmpty())
			for (FTerm t : body)
				if (!t.isPositive()) {
					r.body.remove(t);
					r.head.add(t.clone().complement());
				}
		return r;
	}

	/**
	 * The variables that occur in both the head and the body.
	 */
	public List<Variable> getFrontier() {
		List<Variable> hv = variables(head), res = new ArrayList<>();
		for (Variable v : variables(body))
			if (hv.contains(v))
				res.add(v);
		return res;
	}

	private static List<Variable> variables(Set<FTerm> atoms) {
		List<Variable> res = new ArrayList<>();
		for (FTerm t : atoms)
			for (Variable v : t.getVariables())
				if (!res.contains(v))
					res.add(v);
		return res;
	}

	private List<Variable> occurrences() {
		List<Variable> res = new ArrayList<>();
		for (FTerm t : head)
			t.getVariables(res);
		for (FTerm t : body)
			t.getVariables(res);
		return res;
	}

	/**
	 * Flips every body literal.
	 */
	public Rule complementThis() {
		List<FTerm> l = new ArrayList<>(body);
		body.clear();
		for (FTerm t : l)
			body.add(t.complement());
		return this;
	}

	public void clean(String symbol) {
		head.removeIf(t -> t.getSymbol().equals(symbol));
	}

	/**
	 * A copy whose variables are renamed apart with the given index.
	 */
	public Rule rename(int index) {
		return renamed("_" + index);
	}

	/**
	 * A copy where each variable takes its name without index plus the suffix, or a numbered
	 * variant of it when that name is taken.
	 */
	private Rule renamed(String suffix) {
		Substitution s = new Substitution();
		Set<String> used = new HashSet<>();
		List<Variable> vars = occurrences();
		vars.forEach(v -> used.add(v.getName()));
		for (Variable v : vars) {
			String base = v.getName().replaceAll("(_\\d+)+$", ""), name = base + suffix;
			if (s.contains(v) || name.equals(v.getName()))
				continue;
			for (int k = 1; used.contains(name); k++)
				name = base + k + suffix;
			used.add(name);
			s.put(v, new Variable(name));
		}
		return apply(s);
	}

	public Rule apply(Substitution s) {
		Rule r = new Rule();
		for (FTerm t : head)
			r.head.add(t.apply(s));
		for (FTerm t : body)
			r.body.add(t.apply(s));
		return r;
	}

	@Override
	public Rule clone() {
		return apply(new Substitution());
	}

	/**
	 * Tags every occurrence of a variable as frontier or not, before a rewriting step.
	 */
	public void mark(long level) {
		List<Variable> frontier = getFrontier();
		for (Variable v : occurrences())
			v.setTag(new VariableStatusTag(frontier.contains(v)));
	}

	/**
	 * SubClassOf(body read as a class expression from the first head variable, Class(prefix + head symbol)),
	 * also added to add.
	 */
	public OWLSubClassOfAxiom toOwl(String prefix, List<OWLAxiom> add) {
		OWLDataFactory f = OWLManager.getOWLDataFactory();
		FTerm h = head.first();
		OWLClassExpression e = toOwl(f, prefix, h.getVariables().get(0), new ArrayList<>(body));
		OWLSubClassOfAxiom ax = f.getOWLSubClassOfAxiom(e, f.getOWLClass(IRI.create(prefix + h.getSymbol())));
		add.add(ax);
		return ax;
	}

	// Each atom is taken off rest when used, so a cycle in the body cannot loop.
	private static OWLClassExpression toOwl(OWLDataFactory f, String prefix, Term t, List<FTerm> rest) {
		Set<OWLClassExpression> conj = new HashSet<>();
		for (FTerm a : new ArrayList<>(rest))
			if (a.getArity() > 0 && a.getSubTerms().get(0).equals(t) && rest.remove(a)) {
				OWLClassExpression e = a.getArity() == 1 ? f.getOWLClass(IRI.create(prefix + a.getSymbol()))
						: f.getOWLObjectSomeValuesFrom(f.getOWLObjectProperty(IRI.create(prefix + a.getSymbol())),
								toOwl(f, prefix, a.getSubTerms().get(1), rest));
				conj.add(a.isPositive() ? e : f.getOWLObjectComplementOf(e));
			}
		return conj.isEmpty() ? f.getOWLThing() : conj.size() == 1 ? conj.iterator().next() : f.getOWLObjectIntersectionOf(conj);
	}

	@Override
	public void build(Context c) {
		c.addRule(this);
	}

	@Override
	public Object execute(Context c) {
		return this;
	}

	@Override
	public int compareTo(Rule o) {
		return toString().compareTo(o.toString());
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Rule && toString().equals(o.toString());
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		String h = String.join(", ", head.stream().map(FTerm::toString).toList());
		if (body.isEmpty())
			return h;
		return (h.isEmpty() ? "" : h + " ") + ":- " + String.join(", ", body.stream().map(FTerm::toString).toList());
	}

	/**
	 * The text with the variables' renaming indexes dropped.
	 */
	public String toStringClean() {
		return renamed("").toString();
	}
}

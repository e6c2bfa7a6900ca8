/*
 * Bridges the program's Rule and FTerm terms and the Graal library. load reads the ontology twice,
 * first to take the unnamed prefix as the namespace and then to fill a KBBuilder. Each query is
 * turned into a Graal conjunctive query whose predicates sit under that namespace, rewritten by
 * PureRewriter against the built ontology, and every rewriting is turned back into a Rule and
 * handed to a ContainmentChecker with the answers list. load must run before addQueryRules or
 * answer, because kbb and checker are only created there.
 */
package logic.program;

import com.yucasolutions.utils.collections.ListUtils;

import edu.ntua.isci.common.lp.Clause;

import fr.lirmm.graphik.graal.api.backward_chaining.QueryRewriter;
import fr.lirmm.graphik.graal.api.core.Atom;
import fr.lirmm.graphik.graal.api.core.ConjunctiveQuery;
import fr.lirmm.graphik.graal.api.core.InMemoryAtomSet;
import fr.lirmm.graphik.graal.api.core.Predicate;
import fr.lirmm.graphik.graal.api.core.RuleSet;
import fr.lirmm.graphik.graal.api.core.Term;
import fr.lirmm.graphik.graal.backward_chaining.pure.PureRewriter;
import fr.lirmm.graphik.graal.core.DefaultAtom;
import fr.lirmm.graphik.graal.core.DefaultConjunctiveQuery;
import fr.lirmm.graphik.graal.core.DefaultRule;
import fr.lirmm.graphik.graal.core.atomset.LinkedListAtomSet;
import fr.lirmm.graphik.graal.core.term.DefaultTermFactory;
import fr.lirmm.graphik.graal.io.owl.OWL2Parser;
import fr.lirmm.graphik.graal.io.owl.OWL2ParserException;
import fr.lirmm.graphik.graal.kb.KBBuilder;
import fr.lirmm.graphik.graal.kb.KBBuilderException;
import fr.lirmm.graphik.util.DefaultURI;
import fr.lirmm.graphik.util.Prefix;
import fr.lirmm.graphik.util.stream.CloseableIteratorWithoutException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;
import java.util.function.Function;

import logic.core.FTerm;
import logic.core.Rule;
import logic.core.Variable;
import logic.program.reasoners.ContainmentChecker;

import org.semanticweb.owlapi.model.IRI;

/**
 * This class provides an interface between the Logic of the program and Graal.
 */
public class GraalOntologyDealer extends IOntologyRewriter {

	/**
	 * Rewritings from the latest answer run; null until answer has run once.
	 */
	private List<Rule> answers;
	private OWL2Parser oparser;
	private List<Rule> queries;
	/**
	 * Namespace taken from the unnamed prefix; stays empty when the ontology declares none, and
	 * toThem then builds predicate names as "#" plus the symbol.
	 */
	private String pre = "";
	private KBBuilder kbb;

	private ContainmentChecker checker;

	@Override
	public void load(String path, String aboxname) {

		checker = new ContainmentChecker();
		kbb = new KBBuilder();

		try {
			// This first pass reads the parser only to find prefixes; the axioms are loaded by a
			// second parser below.
			oparser = getParser(path);
			/// We disable the auto-prefix generator.
			oparser.prefixEnable(false);

			try {
				while (oparser.hasNext()) {
					Object next = oparser.next();
					if (next instanceof Prefix) {
						// Only the prefix with an empty name is kept; if several appear, the last
						// one wins.
						if (((Prefix) next).getPrefixName().equals("")) {
							pre = ((Prefix) next).getPrefix();
						}
					}
				}
			} finally {
				// It's REALLY important to close the parser.
				oparser.close();
			}

		} catch (OWL2ParserException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		try {
			// A fresh parser is needed because the first one has been read to its end and closed;
			// failures are only printed, so kbb may be left empty or partial.
			kbb.addAll(getParser(path));
		} catch (KBBuilderException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (OWL2ParserException e) {
			e.printStackTrace();
		}
	}

	private OWL2Parser getParser(String f) throws FileNotFoundException, OWL2ParserException {
		// Any path containing "http:" is opened as an IRI stream; an IOException is rethrown as
		// FileNotFoundException so callers handle one exception type for both sources.
		if (f.contains("http:"))
			try {
				return new OWL2Parser(IRI.create(f).toURI().toURL().openStream());
			} catch (IOException e) {
				throw new FileNotFoundException(e.getMessage());
			}
		else
			return new OWL2Parser(new File(f));
	}

	@Override
	public void loadQueries(String qpath) {
		queries = parseQueries(qpath);
		System.out.println("[" + queries.size() + "] Queries");
		getRewritingListeners().addRoots(queries);
	}

	@Override
	public void addQueryRules(List<Rule> qrules) {
		if (ListUtils.hasInfo(qrules))
			qrules.forEach(r -> {
				// Each query rule is marked before conversion and then added to kbb, so the
				// ontology built by the next answer call includes it.
				r.mark(0L);
				kbb.add(toRule(r));
			});
	}

	private fr.lirmm.graphik.graal.api.core.Rule toRule(Rule r) {
		return new DefaultRule(toThem(r.getBody()), toThem(r.getHead()));
	}

	/**
	 * Answer variables come from the first head atom only, and that head atom is also added to the
	 * atom set beside the body; e.g. head Q(?x) with body A(?x) gives atoms {A(?x), Q(?x)} and
	 * answer variables [?x]. An empty head gives a query with no answer variables.
	 */
	private ConjunctiveQuery toQuery(Rule r) {
		DefaultTermFactory fac = new DefaultTermFactory();
		r.mark(0L);

		TreeSet<FTerm> head = r.getHead();
		List<Term> vars;
		if (head.isEmpty())
			vars = new ArrayList<Term>();
		else {
			vars = ListUtils.transform(head.first().getVariables(), y -> {
				Term t;
				if (y instanceof Variable)
					t = fac.createVariable(((Variable) y).getName());
				else
					t = fac.createConstant(y.toString());
				return t;
			});
		}

		InMemoryAtomSet them = toThem(r.getBody());
		if (!head.isEmpty())
			them.addAll(toThem(head));

		return new DefaultConjunctiveQuery(them, vars);
	}

	private InMemoryAtomSet toThem(Collection<FTerm> body) {
		DefaultTermFactory fac = new DefaultTermFactory();
		InMemoryAtomSet s = new LinkedListAtomSet();
		body.forEach(x -> {
			// With pre "ns" or "ns#" the symbol A of arity 1 becomes predicate "ns#A" with arity
			// 1; subterms that are Variables become Graal variables and anything else a constant
			// named by its toString.
			String identifier = pre.endsWith("#") ? pre : pre + "#";
			Predicate predicate = new Predicate(new DefaultURI(identifier + x.getSymbol()), x.getArity());
			List<Term> terms = ListUtils.transform(x.getSubTerms(), y -> {
				Term t;
				if (y instanceof Variable) {
					String name = ((Variable) y).getName();
					t = fac.createVariable(name);
				} else {
					String object = y.toString();
					t = fac.createConstant(object);
				}
				return t;
			});
			Atom a = new DefaultAtom(predicate, terms);
			s.add(a);
		});
		return s;
	}

	private List<FTerm> toMe(InMemoryAtomSet body) {
		Function<Atom, FTerm> function = t -> {
			Predicate name = t.getPredicate();
			List<? extends logic.core.Term> subTerms = ListUtils.transform(t.getTerms(), x -> {
				String string = x.getIdentifier().toString();
				// Both variables and constants get a leading "?" unless they already have one, so
				// the identifier "x" comes back as "?x".
				if (!string.startsWith("?"))
					string = "?" + string;
				if (x.isVariable())
					return new Variable(string);
				else
					return new FTerm(string);

			});
			return new FTerm(getShort(name), subTerms);
		};

		ArrayList<FTerm> res = new ArrayList<>();
		CloseableIteratorWithoutException<Atom> iterator = body.iterator();
		while (iterator.hasNext()) {
			res.add(function.apply(iterator.next()));
		}

		return res;
	}

	private String getShort(Predicate name) {
		String string = name.getIdentifier().toString();
		// Keeps the text after the first "#"; e.g. "ns#A" gives "A", and an identifier with no "#"
		// is returned whole since indexOf yields -1.
		return string.substring(string.indexOf("#") + 1, string.length());
	}

	@Override
	public void answer() {

		// answers is reset on every run, and one Context is shared by the checker across all
		// queries of the run.
		Context c = new Context();
		answers = new ArrayList<>();

		// Built here rather than in load so that rules added through addQueryRules are part of the
		// ontology.
		RuleSet onto = kbb.build().getOntology();
		QueryRewriter rewriter = new PureRewriter();
		for (int j = 0; j < queries.size(); j++) {
			ConjunctiveQuery query = toQuery(queries.get(j));
			System.out.println(query);
			CloseableIteratorWithoutException<ConjunctiveQuery> it = rewriter.execute(query, onto);

			while (it.hasNext()) {
				Rule myRule = toMyRule(it.next());
				// Each rewriting is passed to the checker together with the answers list, which
				// the checker updates.
				checker.addRules(answers, c, myRule);
			}

			it.close();
		}
		System.out.println("FINISHED.");
	}

	private Rule toMyRule(ConjunctiveQuery next) {
		return new Rule(toMe(next.getAtomSet()));
	}

	@Override
	public void answer(Collection<Rule> q) {
		// Replaces the loaded queries with q, so only these are rewritten; the answers are then
		// copied into a new list.
		queries = new ArrayList<>(q);
		ArrayList<Rule> allanswers = new ArrayList<>();
			answer();
			if (answers != null) {
				allanswers.addAll(answers);
				answers = allanswers;
			} else
				answers = new ArrayList<>();
	}
	
	public void answer(Rule... q) {
		answer(Arrays.asList(q));
	}
	
	@Override
	public void answer(int queryIndex) {
		// The index is not used: every loaded query is rewritten.
		answer();
	}

	@Override
	public void linkConstraints(String cpath) {
	}

	@Override
	public List<Rule> getRewritings() {
		return answers;
	}

	/**
	 * Builds a Rule from a clause's head atom and its body atoms; every argument is cast to a
	 * Variable and named with a leading "?", so a clause argument that is not a variable makes the
	 * cast fail.
	 */
	public static Rule toRule(Clause cs) {
		Rule r = new Rule();
		edu.ntua.isci.common.lp.Atom c1 = cs.getHead();
		Function<edu.ntua.isci.common.lp.Term, Variable> function = x -> new Variable(
				"?" + ((edu.ntua.isci.common.lp.Variable) x).getName());
		List<Variable> a1 = ListUtils.transform(Arrays.asList(c1.getArguments().getTerms()), function);
		r.addToHead(new FTerm(c1.getPredicate().getName(), a1));
		for (edu.ntua.isci.common.lp.Atom c : cs.getBody()) {
			List<Variable> a = ListUtils.transform(Arrays.asList(c.getArguments().getTerms()), function);
			r.addToBody(new FTerm(c.getPredicate().getName(), a));
		}
		return r;
	}

	public static Clause toClause(Rule r) {
		Function<logic.core.Term, edu.ntua.isci.common.lp.Term> function = x -> new edu.ntua.isci.common.lp.Variable(((Variable) x).getCleanName());
		// Only the first head atom is used; an empty head becomes an "_answer" atom with no
		// arguments, so the clause keeps a head.
		FTerm h = r.getHead().isEmpty() ? new FTerm("_answer") : r.getHead().first();
		List<edu.ntua.isci.common.lp.Term> l = ListUtils.transform(h.getSubTerms(), function);
		edu.ntua.isci.common.lp.Atom headAtom = new edu.ntua.isci.common
				.lp.Atom(new edu.ntua.isci.common
				.lp.Predicate(h.getSymbol(), l.size()),
				l.toArray(new edu.ntua.isci.common.lp.Term[] {}));
		// Each body atom gets a predicate whose arity equals its number of arguments, with
		// variables named by their clean names.
		Collection<edu.ntua.isci.common.lp.Atom> bodyAtoms = ListUtils.transform(r.getBody(), t -> {
			List<edu.ntua.isci.common.lp.Term> a = ListUtils.transform(t.getSubTerms(), function);
			return new edu.ntua.isci.common.lp.Atom(new edu.ntua.isci.common
					.lp.Predicate(t.getSymbol(), a.size()),
					a.toArray(new edu.ntua.isci.common.lp.Term[] {}));
		});
		return new Clause(headAtom, bodyAtoms);
	}

	@Override
	public void setAnswersPath(String path) {
	}

}

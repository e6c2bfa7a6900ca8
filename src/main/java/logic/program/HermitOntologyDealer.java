/*
 * Answers conjunctive queries over an OWL ontology with the HermiT reasoner, rather than by
 * rewriting them. `load` reads the ontology and `loadQueries` parses the rules, and `answer()`
 * then uses both. `answer()` turns each query into a class expression, adds the axioms that
 * conversion produces, and asks the reasoner for its instances. It writes those instances to the
 * answers file when a path is set. The static `toRule`/`toClause` pair converts between this
 * program's `Rule` and the `lp` library's `Clause`.
 */
package logic.program;

import com.yucasolutions.utils.collections.ListUtils;

import edu.ntua.isci.common.lp.Atom;
import edu.ntua.isci.common.lp.Clause;
import edu.ntua.isci.common.lp.Predicate;
import edu.ntua.isci.common.lp.Term;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Stream;

import logic.core.FTerm;
import logic.core.Rule;
import logic.core.Variable;

import org.semanticweb.HermiT.ReasonerFactory;
import org.semanticweb.owlapi.apibinding.OWLManager;
import org.semanticweb.owlapi.io.FileDocumentSource;
import org.semanticweb.owlapi.model.OWLAxiom;
import org.semanticweb.owlapi.model.OWLClassExpression;
import org.semanticweb.owlapi.model.OWLNamedIndividual;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLOntologyManager;
import org.semanticweb.owlapi.reasoner.ConsoleProgressMonitor;
import org.semanticweb.owlapi.reasoner.NodeSet;
import org.semanticweb.owlapi.reasoner.OWLReasoner;
import org.semanticweb.owlapi.reasoner.OWLReasonerConfiguration;
import org.semanticweb.owlapi.reasoner.OWLReasonerFactory;
import org.semanticweb.owlapi.reasoner.SimpleConfiguration;

public class HermitOntologyDealer extends IOntologyRewriter {

	private List<Rule> queries;
	private ArrayList<Clause>[] rewritings;
	private List<Rule> answers = new ArrayList<>();

	private OWLOntology ont;
	private String answersPath;

	public HermitOntologyDealer() {

	}

	@Override
	public void load(String ontologyPath, String aboxname) {
		try {
			OWLOntologyManager manager = OWLManager.createOWLOntologyManager();
			// If loading fails, the stack trace is printed and `ont` keeps its previous value,
			// possibly null, which `answer()` dereferences at once.
			this.ont = manager.loadOntologyFromOntologyDocument(new FileDocumentSource(new File(ontologyPath)));

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void loadQueries(String qpath) {
		queries = parseQueries(qpath);
		// The parsed queries are also registered as roots with the rewriting listeners inherited
		// from the base class.
		getRewritingListeners().addRoots(queries);
	}

	@Override
	public void addQueryRules(List<Rule> qrules) {
	}

	@Override
	public void answer() {

		System.out.println("Loaded " + ont.getOntologyID());

		// Creating an HermiT reasoner
		OWLReasonerFactory reasonerFactory = getReasonerFactory();

		ConsoleProgressMonitor progressMonitor = new ConsoleProgressMonitor();
		OWLReasonerConfiguration config = new SimpleConfiguration(progressMonitor);

		// Query predicates are turned into IRIs under the document's default prefix, adding "#" only
		// when it is missing. The format must be a prefix format.
		String dpre = ont.getOWLOntologyManager().getOntologyFormat(ont).asPrefixOWLOntologyFormat().getDefaultPrefix();
		String pre = dpre.endsWith("#") ? dpre : dpre + "#";
		ArrayList<OWLAxiom> add = new ArrayList<>();
		// `toOwl` appends any helper axioms it needs to `add` and returns an axiom whose subclass
		// side is the query's class expression. `oqueries` keeps the same order as `queries`, so
		// index j pairs them below.
		List<OWLClassExpression> oqueries = ListUtils.transform(this.queries, q -> q.toOwl(pre, add).getSubClass());
		// The helper axioms must be in the ontology before the reasoner is created on the next
		// line, or the query classes would have no definitions. The HashSet drops duplicates that
		// different queries produced.
		ont.getOWLOntologyManager().addAxioms(ont, new HashSet<>(add));
		OWLReasoner reasoner = reasonerFactory.createReasoner(ont, config);

		// Check if the ontology is consistent
		reasoner.precomputeInferences();
		boolean consistent = reasoner.isConsistent();
		System.out.println("Consistent: " + consistent);
		System.out.println("\n");

		if (answersPath != null) {
			File file = new File(answersPath);
			// The writer below opens in append mode, so the old file is removed first and each run
			// starts with an empty answers file.
			file.delete();
		}

		// A null resource is legal in try-with-resources and is simply not closed, which is why
		// every write below is guarded by the same null check.
		try (BufferedWriter out = answersPath != null ? new BufferedWriter(new FileWriter(answersPath, true)) : null) {
			for (int j = 0; j < queries.size(); j++) {
				Rule q = queries.get(j);
				OWLClassExpression query = oqueries.get(j);
				if (answersPath != null) {
					out.write("### Query " + j + " " + q.toString());
					out.newLine();
				}

				if (answersPath != null) {
					out.write("### Query " + j + " " + query.toString());
					out.newLine();
				}
				// With `false` the reasoner returns all instances, including those of subclasses,
				// and not only the direct ones. `getFlattened` merges the equivalence nodes into
				// one set of individuals.
				NodeSet<OWLNamedIndividual> individualsNodeSet = reasoner.getInstances(query, false);
				Stream<OWLNamedIndividual> individuals = individualsNodeSet.getFlattened().stream();

				if (answersPath != null) {
					individuals.forEach(x -> {
						try {
							out.write("    " + x);
							out.newLine();
						} catch (IOException e) {
							e.printStackTrace();
						}
					});
				}

			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		reasoner.dispose();

		System.out.println("FINISHED.");
	}

	/**
	 * `answer()` calls this once per run to build its reasoner. A subclass can override it to
	 * supply a different `OWLReasonerFactory`.
	 */
	protected OWLReasonerFactory getReasonerFactory() {
		return new ReasonerFactory();
	}

	@Override
	public void answer(Collection<Rule> q) {
		ArrayList<Rule> allanswers = new ArrayList<>();
		// Replaces the loaded queries with the given ones, so a later `answer()` call also uses
		// this collection.
		queries = new ArrayList<Rule>(q);
		answer();
		allanswers.addAll(answers);
		answers = allanswers;

	}

	public void answer( Rule ... q ) {
		answer(Arrays.asList(q));
	}

	@Override
	public void answer(int queryIndex) {
		// Narrows `queries` to that single query for good. Its header is then numbered 0, so `-qi
		// 3` writes "### Query 0 …".
		queries = Arrays.asList(queries.get(queryIndex));
		answer();
	}

	@Override
	public void linkConstraints(String cpath) {
		// Unsupported.
		
	}

	@Override
	public List<Rule> getRewritings() {
		return answers;
	}

	/**
	 * Every argument is cast to an `lp` Variable, so clauses must contain only variables. Each
	 * name gets a "?" prefix, so head Q(x) with body R(x,y) becomes Q(?x) :- R(?x,?y).
	 */
	public static Rule toRule(Clause cs) {
		Rule r = new Rule();
		Atom c = cs.getHead();

		Function<Term, Variable> function2 = x -> new Variable("?" + ((edu.ntua.isci.common.lp.Variable) x).getName());

		List<Variable> a = ListUtils.transform(Arrays.asList(c.getArguments().getTerms()), function2);
		r.addToHead(new FTerm(c.getPredicate().getName(), a));

		for (Atom c1 : cs.getBody()) {
			List<Variable> a1 = ListUtils.transform(Arrays.asList(c1.getArguments().getTerms()), function2);
			r.addToBody(new FTerm(c1.getPredicate().getName(), a1));
		}
		return r;
	}

	public static Clause toClause(Rule r) {
		Function<logic.core.Term, Term> function = x -> new edu.ntua.isci.common.lp.Variable(((Variable) x).getCleanName());

		// A rule with an empty head gets a zero-argument head named "_answer", so the clause
		// always has a head atom.
		FTerm h = r.getHead().isEmpty() ? new FTerm("_answer") : r.getHead().first();

		List<Term> l = ListUtils.transform(h.getSubTerms(), function);
		// The predicate's arity is taken from the number of converted arguments, so a head
		// p(?x,?y) yields a predicate p of arity 2.
		Atom headAtom = new Atom(new Predicate(h.getSymbol(), l.size()), l.toArray(new Term[] {}));

		Collection<Atom> bodyAtoms = ListUtils.transform(r.getBody(), t -> {
			List<Term> a = ListUtils.transform(t.getSubTerms(), function);
			return new Atom(new Predicate(t.getSymbol(), a.size()), a.toArray(new Term[] {}));
		});

		return new Clause(headAtom, bodyAtoms);
	}

	@Override
	public void setAnswersPath(String path) {
		this.answersPath = path;
	}

}

/*
 * Turns an OWL ontology's logical axioms, taken in sorted order, into rules: a class inclusion
 * gives a rule from the subclass's literals at ?X to the superclass's conjuncts, each complement
 * or owl:Nothing adds a constraint with an empty head, and a property axiom gives a rule with one
 * role atom on each side. Existential restrictions bring fresh ?Yn variables, numbered from 1 for
 * each axiom. With oneAtomHeadRule, a head of several atoms is split through a fresh _auxN
 * predicate. When exporting, the named assertions are gathered into rows per table and written to
 * a database, and optionally first to an SQL script. The setters must be called before load, which
 * reads their flags.
 */
package logic.program;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import logic.core.FTerm;
import logic.core.Rule;
import logic.core.SQLDealer;
import logic.core.Term;
import logic.core.Variable;

import org.semanticweb.owlapi.apibinding.OWLManager;
import org.semanticweb.owlapi.model.AxiomType;
import org.semanticweb.owlapi.model.OWLAxiom;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLClassAssertionAxiom;
import org.semanticweb.owlapi.model.OWLClassExpression;
import org.semanticweb.owlapi.model.OWLDisjointClassesAxiom;
import org.semanticweb.owlapi.model.OWLEntity;
import org.semanticweb.owlapi.model.OWLEquivalentClassesAxiom;
import org.semanticweb.owlapi.model.OWLEquivalentObjectPropertiesAxiom;
import org.semanticweb.owlapi.model.OWLInverseObjectPropertiesAxiom;
import org.semanticweb.owlapi.model.OWLLogicalAxiom;
import org.semanticweb.owlapi.model.OWLObjectComplementOf;
import org.semanticweb.owlapi.model.OWLObjectIntersectionOf;
import org.semanticweb.owlapi.model.OWLObjectPropertyAssertionAxiom;
import org.semanticweb.owlapi.model.OWLObjectPropertyDomainAxiom;
import org.semanticweb.owlapi.model.OWLObjectPropertyExpression;
import org.semanticweb.owlapi.model.OWLObjectPropertyRangeAxiom;
import org.semanticweb.owlapi.model.OWLObjectSomeValuesFrom;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLSubClassOfAxiom;
import org.semanticweb.owlapi.model.OWLSubObjectPropertyOfAxiom;
import org.semanticweb.owlapi.model.parameters.Imports;

/**
 * Reads an OWL ontology into rules over the entities' short names and can export its ABox to a
 * database: a table C(c0) per class and R(c0, c1) per object property.
 */
public class OntologyRulesReader {

	/**
	 * Shared by every rule read; add clones atoms, so no rule holds these objects.
	 */
	private static final Variable X = new Variable("?X"), Y = new Variable("?Y");

	/**
	 * load appends to these lists and never clears them.
	 */
	private List<Rule> rules = new ArrayList<>();
	private List<FTerm> concepts = new ArrayList<>();
	private List<OWLAxiom> axioms = new ArrayList<>();
	private boolean oneAtomHeadRule;
	private boolean exportingAbox;
	private boolean generatingScript;
	// Numbers of the fresh variables of the rule being read and of the fresh predicates.
	private int fresh, aux;

	/**
	 * Any exception is printed, and the lists keep what was read before it; aboxname is used only
	 * when exporting.
	 */
	public void load(String path, String aboxname) {
		try {
			OWLOntology ont = OWLManager.createOWLOntologyManager().loadOntologyFromOntologyDocument(new File(path));
			// Sorted, so that the fresh predicates are numbered alike on every run.
			for (OWLLogicalAxiom a : new TreeSet<>(ont.getLogicalAxioms(Imports.INCLUDED))) {
				axioms.add(a);
				read(a);
			}
			// Each concept atom gets its own ?X object.
			for (OWLClass c : ont.getClassesInSignature(Imports.INCLUDED))
				if (!c.isOWLThing() && !c.isOWLNothing())
					concepts.add(atom(name(c), new Variable("?X")));
			if (exportingAbox) {
				Map<String, Set<List<String>>> facts = facts(ont);
				// The script is written before the export, and both take the same facts map.
				if (generatingScript)
					writeScript(aboxname, facts);
				export(aboxname, facts);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Axiom types not matched here give no rule.
	 */
	private void read(OWLAxiom a) {
		if (a instanceof OWLSubClassOfAxiom s)
			subClass(s.getSubClass(), s.getSuperClass());
		else if (a instanceof OWLEquivalentClassesAxiom e)
			e.asOWLSubClassOfAxioms().forEach(s -> subClass(s.getSubClass(), s.getSuperClass()));
		else if (a instanceof OWLDisjointClassesAxiom d) {
			// Each pair i < j gives a constraint, so DisjointClasses(A, B, C) gives :- A(?X),
			// B(?X) and likewise for A, C and B, C.
			List<OWLClassExpression> cs = d.getClassExpressionsAsList();
			for (int i = 0; i < cs.size(); i++)
				for (int j = i + 1; j < cs.size(); j++)
					subClass(cs.get(i), cs.get(j).getObjectComplementOf());
		}
		else if (a instanceof OWLObjectPropertyDomainAxiom d)
			superClass(role(d.getProperty(), X, Y), X, d.getDomain());
		else if (a instanceof OWLObjectPropertyRangeAxiom r)
			superClass(role(r.getProperty(), X, Y), Y, r.getRange());
		else if (a instanceof OWLSubObjectPropertyOfAxiom s)
			subRole(s.getSubProperty(), s.getSuperProperty());
		else if (a instanceof OWLEquivalentObjectPropertiesAxiom e)
			for (OWLObjectPropertyExpression p : e.getProperties())
				for (OWLObjectPropertyExpression q : e.getPropertiesMinus(p))
					subRole(p, q);
		else if (a instanceof OWLInverseObjectPropertiesAxiom i) {
			// p inverse of q means p is under the inverse of q and q is under the inverse of p;
			// role swaps the arguments of an inverse, so each line gives q(?Y, ?X) :- p(?X, ?Y) or
			// the reverse.
			subRole(i.getFirstProperty(), i.getSecondProperty().getInverseProperty());
			subRole(i.getSecondProperty(), i.getFirstProperty().getInverseProperty());
		}
	}

	private void subRole(OWLObjectPropertyExpression p, OWLObjectPropertyExpression q) {
		add(List.of(role(q, X, Y)), List.of(role(p, X, Y)));
	}

	private void subClass(OWLClassExpression sub, OWLClassExpression sup) {
		// Resets the fresh numbering for this axiom; body existentials take ?Y1, ?Y2, ... and head
		// existentials continue the count, so the two never collide.
		fresh = 0;
		List<FTerm> body = new ArrayList<>();
		// A subclass with no body form, such as a union, gives no rule at all.
		if (literals(sub, X, body, true))
			superClass(body, X, sup);
	}

	private void superClass(FTerm body, Variable x, OWLClassExpression sup) {
		fresh = 0;
		superClass(new ArrayList<>(List.of(body)), x, sup);
	}

	// A rule from body to the conjuncts of sup at x; each complement or owl:Nothing gives a constraint.
	private void superClass(List<FTerm> body, Variable x, OWLClassExpression sup) {
		// An empty body comes from owl:Thing as subclass; no rule is added, since a rule with an
		// empty body would be a fact.
		if (body.isEmpty())
			return;
		List<FTerm> head = new ArrayList<>();
		// asConjunctSet flattens a top-level intersection, so each conjunct is read on its own.
		for (OWLClassExpression c : sup.asConjunctSet()) {
			if (c.isOWLNothing())
				add(List.of(), body);
			else if (c instanceof OWLObjectComplementOf n) {
				// A copy per complement, so A under not B and not C gives two constraints: :-
				// A(?X), B(?X) and :- A(?X), C(?X).
				List<FTerm> b = new ArrayList<>(body);
				if (literals(n.getOperand(), x, b, true))
					add(List.of(), b);
			}
			else if (!literals(c, x, head, false))
				return;
		}
		if (!head.isEmpty())
			add(head, body);
	}

	// Adds the literals of c at x to a body, or to a head where no complement can stand; false
	// when c has no such form.
	private boolean literals(OWLClassExpression c, Term x, List<FTerm> out, boolean body) {
		switch (c.getClassExpressionType()) {
		case OWL_CLASS:
			// owl:Thing adds no literal; owl:Nothing makes the form fail wherever it is nested.
			if (!c.isOWLThing())
				out.add(atom(c.asOWLClass(), x));
			return !c.isOWLNothing();
		// Stops at the first failing operand; literals already added stay in out, and both callers
		// then discard the result.
		case OBJECT_INTERSECTION_OF:
			for (OWLClassExpression d : ((OWLObjectIntersectionOf) c).getOperandsAsList())
				if (!literals(d, x, out, body))
					return false;
			return true;
		case OBJECT_SOME_VALUES_FROM:
			OWLObjectSomeValuesFrom s = (OWLObjectSomeValuesFrom) c;
			// For r some A at ?X this adds r(?X, ?Y1) and then A(?Y1).
			Variable y = fresh();
			out.add(role(s.getProperty(), x, y));
			return literals(s.getFiller(), y, out, body);
		case OBJECT_COMPLEMENT_OF:
			List<FTerm> n = new ArrayList<>();
			// A complement is allowed only in a body, and only when its operand gives exactly one
			// literal: not A becomes not A(?X), while not (r some A) gives two literals and fails.
			if (!body || !literals(((OWLObjectComplementOf) c).getOperand(), x, n, true) || n.size() != 1)
				return false;
			out.add(n.get(0).complement());
			return true;
		default:
			// Unions, other restrictions and nominals have no literal form.
			return false;
		}
	}

	private void add(List<FTerm> head, List<FTerm> body) {
		// Atoms are cloned so that no two rules share a term.
		Rule r = new Rule(clones(body));
		// Constraints have an empty head and always take the else branch.
		if (oneAtomHeadRule && head.size() > 1) {
			// A fresh predicate over the head's variables carries the body to each head atom.
			Set<Variable> vs = new LinkedHashSet<>();
			head.forEach(h -> vs.addAll(h.getVariables()));
			// The aux counter is never reset, so each split gets a new predicate. Its "_" prefix
			// marks it as not original. Example: B(?X), r(?X, ?Y1) :- A(?X) becomes _aux1(?X, ?Y1)
			// :- A(?X), B(?X) :- _aux1(?X, ?Y1) and r(?X, ?Y1) :- _aux1(?X, ?Y1).
			FTerm a = atom("_aux" + (++aux), vs.toArray(new Term[0]));
			r.addToHead(a.clone());
			rules.add(r);
			for (FTerm h : head) {
				Rule s = new Rule(clones(List.of(a)));
				s.addToHead(h.clone());
				rules.add(s);
			}
		}
		else {
			head.forEach(h -> r.addToHead(h.clone()));
			rules.add(r);
		}
	}

	private static List<FTerm> clones(List<FTerm> atoms) {
		List<FTerm> l = new ArrayList<>();
		atoms.forEach(a -> l.add(a.clone()));
		return l;
	}

	private Variable fresh() {
		// Gives ?Y1, ?Y2, ..., which never equal the shared ?Y because terms compare by text.
		return new Variable("?Y" + (++fresh));
	}

	private static FTerm atom(String symbol, Term... terms) {
		return new FTerm(symbol, Arrays.asList(terms));
	}

	private static FTerm atom(OWLClass c, Term x) {
		return atom(name(c), x);
	}

	private static FTerm role(OWLObjectPropertyExpression p, Term x, Term y) {
		String r = name(p.getNamedProperty());
		// An inverse expression swaps the arguments: the inverse of r on (x, y) becomes r(y, x).
		return p.isAnonymous() ? atom(r, y, x) : atom(r, x, y);
	}

	private static String name(OWLEntity e) {
		String s = e.getIRI().toString();
		// Keeps the text after the last '#' or '/'; when neither occurs, the index is -1 and the
		// whole IRI is kept. Entities with the same short name in different namespaces share one
		// symbol.
		return s.substring(Math.max(s.lastIndexOf('#'), s.lastIndexOf('/')) + 1);
	}

	// The named assertions as rows of individuals per table.
	private static Map<String, Set<List<String>>> facts(OWLOntology ont) {
		// Tables are kept in name order; each LinkedHashSet drops duplicate rows and keeps the
		// first-seen order.
		Map<String, Set<List<String>>> facts = new TreeMap<>();
		// Only named classes applied to named individuals become rows; other assertions are
		// skipped.
		for (OWLClassAssertionAxiom a : ont.getAxioms(AxiomType.CLASS_ASSERTION, Imports.INCLUDED))
			if (!a.getClassExpression().isAnonymous() && a.getIndividual().isNamed())
				facts.computeIfAbsent(name(a.getClassExpression().asOWLClass()), k -> new LinkedHashSet<>())
						.add(List.of(name(a.getIndividual().asOWLNamedIndividual())));
		for (OWLObjectPropertyAssertionAxiom a : ont.getAxioms(AxiomType.OBJECT_PROPERTY_ASSERTION, Imports.INCLUDED)) {
			// getSimplified turns an assertion on an inverse property into one on the named
			// property with subject and object swapped.
			OWLObjectPropertyAssertionAxiom s = a.getSimplified();
			if (s.getSubject().isNamed() && s.getObject().isNamed())
				facts.computeIfAbsent(name(s.getProperty().getNamedProperty()), k -> new LinkedHashSet<>())
						.add(List.of(name(s.getSubject().asOWLNamedIndividual()), name(s.getObject().asOWLNamedIndividual())));
		}
		return facts;
	}

	private static String createTable(String table, int arity) {
		// Column names c0 and c1 match the ones SQLDealer queries; an arity other than 2 gets only
		// c0.
		String cols = "c0 VARCHAR(255)", index = ", INDEX (c0)";
		if (arity == 2) {
			cols += ", c1 VARCHAR(255)";
			index += ", INDEX (c1)";
		}
		return "CREATE TABLE " + SQLDealer.quote(table) + " (" + cols + index + ")";
	}

	private static void export(String db, Map<String, Set<List<String>>> facts) throws SQLException {
		// Connects without a database, since the target is dropped and created here; any existing
		// database of that name loses all its content.
		try (Connection c = SQLDealer.connect(null); Statement st = c.createStatement()) {
			st.executeUpdate("DROP DATABASE IF EXISTS " + SQLDealer.quote(db));
			st.executeUpdate("CREATE DATABASE " + SQLDealer.quote(db));
			c.setCatalog(db);
			for (Map.Entry<String, Set<List<String>>> e : facts.entrySet()) {
				// Every row set holds at least one row, since a set is created only when a row is
				// added.
				int arity = e.getValue().iterator().next().size();
				st.executeUpdate(createTable(e.getKey(), arity));
				String values = arity == 2 ? "(?, ?)" : "(?)";
				try (PreparedStatement ps = c.prepareStatement("INSERT INTO " + SQLDealer.quote(e.getKey()) + " VALUES " + values)) {
					for (List<String> row : e.getValue()) {
						for (int i = 0; i < arity; i++)
							ps.setString(i + 1, row.get(i));
						// The rows of one table go to the server in a single batch.
						ps.addBatch();
					}
					ps.executeBatch();
				}
			}
		}
		System.out.println("[" + facts.size() + "] Tables exported to " + db);
	}

	private static void writeScript(String db, Map<String, Set<List<String>>> facts) throws FileNotFoundException {
		// The script file is named after the database and written to the working directory.
		try (PrintStream out = new PrintStream(db + ".sql")) {
			out.println("DROP DATABASE IF EXISTS " + SQLDealer.quote(db) + ";");
			out.println("CREATE DATABASE " + SQLDealer.quote(db) + ";");
			out.println("USE " + SQLDealer.quote(db) + ";");
			for (Map.Entry<String, Set<List<String>>> e : facts.entrySet()) {
				out.println(createTable(e.getKey(), e.getValue().iterator().next().size()) + ";");
				for (List<String> row : e.getValue()) {
					List<String> vs = new ArrayList<>();
					// Values are inlined as quoted literals with backslashes and single quotes
					// doubled, so a'b becomes 'a''b'.
					row.forEach(v -> vs.add("'" + v.replace("\\", "\\\\").replace("'", "''") + "'"));
					out.println("INSERT INTO " + SQLDealer.quote(e.getKey()) + " VALUES (" + String.join(", ", vs) + ");");
				}
			}
		}
	}

	/**
	 * The getters return the live lists, not copies.
	 */
	public List<Rule> getRules() {
		return rules;
	}

	public List<FTerm> getConcepts() {
		return concepts;
	}

	public List<OWLAxiom> getAxioms() {
		return axioms;
	}

	public void setOneAtomHeadRule(boolean oneAtomHeadRule) {
		this.oneAtomHeadRule = oneAtomHeadRule;
	}

	public void setExportingAbox(boolean exportingAbox) {
		this.exportingAbox = exportingAbox;
	}

	public void setGeneratingScript(boolean generatingScript) {
		this.generatingScript = generatingScript;
	}

}

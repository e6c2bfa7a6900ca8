/*
 * Gives the abstract base shared by every query answering or rewriting back end chosen from the
 * command line. Subclasses supply loading, query loading, answering and rewriting results. The
 * base supplies listeners, rewriting export, query parsing and shared helpers for the answers file
 * and the ABox database. Callers are expected to call `load`, then `loadQueries`, then `answer`,
 * then `getRewritings`/`exportRewritings`.
 */
package logic.program;

import cuplex.Parser;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import java_cup.runtime.Symbol;

import logic.core.Rule;
import logic.core.SQLDealer;
import logic.core.unification.SimpleUnificationMaker;
import logic.program.reasoners.HashMapFactsDB;
import logic.utils.RewritingListeners;

import org.semanticweb.owlapi.model.OWLAxiom;

import ui.ProgressListeners;

public abstract class IOntologyRewriter {
	/**
	 * Both listener groups are labelled with the concrete subclass name, so messages show which
	 * back end produced them.
	 */
	private RewritingListeners listeners = new RewritingListeners(this.getClass().getName());
	private ProgressListeners progressListeners = new ProgressListeners(this.getClass().getName());
	private List<String[]> answers = new ArrayList<>();
	private List<Rule> rules;
	protected OntologyRulesReader reader;
	protected Collection<Rule> coverQueries;

	/**
	 * @return the listeners
	 */
	public RewritingListeners getRewritingListeners() {
		return listeners;
	}
	public ProgressListeners getProgressListeners() {
		return progressListeners;
	}

	public void load(String ontologyPath) {
		// A null ABox name means no database is attached. `answerOverAbox` skips querying in that
		// case.
		this.load(ontologyPath, null);
	}

	public abstract void load(String ontologyPath, String aboxname);

	public abstract void loadQueries(String qpath);

	public abstract void answer();

	/**
	 * By default answering all queries is the same as `answer()`. Subclasses may override this
	 * separately.
	 */
	public void answerAll() {
		answer();
	}

	public abstract void linkConstraints(String cpath);

	public abstract void answer(Collection<Rule> q);

	public abstract List<Rule> getRewritings();

	public void exportRewritings(String file) throws FileNotFoundException {
		PrintStream out = new PrintStream(new FileOutputStream(new File(file)));
		exportRewritings(out);
		out.close();
	}

	public void exportRewritings(PrintStream out) {
		List<Rule> rw = this.getRewritings();
		for (Rule rule : rw) {
			// Each rule is written in its clean form and ends with a ".", one per line.
			out.println(rule.toStringClean() + ".");
		}
		out.flush();
	}

	public abstract void answer(int queryIndex);

	public abstract void setAnswersPath(String answersPath);

	/**
	 * Does nothing by default. Only subclasses that keep per-query output override it.
	 */
	public void setQueryAnswersPath(String queryAnswersPath) {
	}

	/**
	 * Appends the header of query i to the answers file.
	 */
	protected static void writeQueryHeader(String answersPath, int i, Rule q) {
		try {
			// The file is opened in append mode, so successive headers pile up after whatever the
			// file already holds.
			BufferedWriter out = new BufferedWriter(new FileWriter(answersPath, true));
			out.write("### Query " + i + " " + q.toString());
			out.newLine();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Answers the rewritings over the ABox database when one is named.
	 */
	protected static void answerOverAbox(String aboxName, String answersPath, Collection<Rule> rewritings) {
		if (aboxName != null) {
			SQLDealer sql = new SQLDealer(aboxName);
			sql.setAnswersPath(answersPath);
			sql.query(rewritings);
		}
	}

	public List<String[]> getAnswers() {
		return answers;
	}

	protected void setAnswers(List<String[]> answers) {
		this.answers = answers;
	}

	public List<Rule> getRules() {
		return rules;
	}

	public void setRules(List<Rule> rules) {
		this.rules = rules;
	}

	public List<OWLAxiom> getAxioms() {
		// Requires a subclass to have set `reader` first.
		return reader.getAxioms();
	}

	public void addQueryRules(List<Rule> qrules) {
		// Requires `setRules` to have been called with a modifiable list, because the query rules
		// are added to it in place.
		getRules().addAll(qrules);
	}

	public Collection<Rule> getCoverQueries() {
		return coverQueries;
	}

	public void setCoverQueries(Collection<Rule> coverQueries) {
		this.coverQueries = coverQueries;
	}

	public List<Rule> parseQueries(String qpath) {
		List<Rule> result = new ArrayList<>();
		try {
			Parser par = new Parser(new File(qpath));
			Symbol o = par.parse();
			ExprAction act = (ExprAction) o.value;
			Context c = new Context(new HashMapFactsDB(new SimpleUnificationMaker()));

			// The parsed expression is built against a fresh context backed by an in-memory facts
			// database before its type is inspected.
			act.build(c);
			if (act instanceof ListExpr) {
				ListExpr nact = (ListExpr) act;
				for (ExprAction rule : nact) {
					if (rule instanceof Rule) {
						// Only elements that are rules are kept. Each element that is not a rule
						// prints the message once and is skipped.
						result.add((Rule) rule);
					}
					else
						System.err.println("The file should contain a list of queries.");
				}

			}
			else
				System.err.println("The file should contain a list of queries.");
		} catch (Exception e) {
			// Any parse or I/O error is only printed, so the caller receives whatever was
			// collected so far, possibly an empty list.
			e.printStackTrace();
		}
		return result;
	}

}

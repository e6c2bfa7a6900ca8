package logic.program;

import com.yucasolutions.utils.collections.ListUtils;

import cuplex.Parser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import java_cup.runtime.Symbol;

import logic.core.FTerm;
import logic.core.Rule;
import logic.core.SQLDealer;
import logic.core.unification.SimpleUnificationMaker;
import logic.program.reasoners.HashMapFactsDB;
import logic.program.reasoners.ResolutionUCQRewriter;

/**
 * Completo Ontology Dealer extends Rapid and other OBDA. 1) Saturates
 * the constraints together with the queries. 2) Rewrites the saturation
 * with the underlying rewriter (Rapid by default). 3) Applies the
 * rewritings over the facts.
 */
public class CompletoOntologyDealer extends IOntologyRewriter {

	private IOntologyRewriter rewriter;
	private List<Rule> queries;
	private ResolutionUCQRewriter resolutionRewriter;
	private List<Rule> constraints;
	private List<Rule> rules;
	private List<Rule> sConstraints;
	private String ontologyPath;
	private String aboxName;
	private boolean isNegatedAtom;
	private String answersPath;
	private List<Rule> ucq;

	public CompletoOntologyDealer() {
		this.reader = new OntologyRulesReader();
		constraints = new ArrayList<>();
		rules = new ArrayList<>();
		sConstraints = new ArrayList<>();
		queries = new ArrayList<>();
		rewriter = new RapidOntologyDealer();
		ucq = new ArrayList<>();
	}
	
	/**
	 * "fus" selects OntologyDealer; null or any other value falls through to RapidOntologyDealer,
	 * which replaces the one made by this(). Only this constructor attaches the listeners to the
	 * inner rewriter.
	 */
	public CompletoOntologyDealer(String rw) {
		this();
		if (rw != null)
			switch (rw) {
			case "fus":
				rewriter = new OntologyDealer();
				rewriter.getProgressListeners().addListener(getProgressListeners());
				rewriter.getRewritingListeners().addListener(getRewritingListeners());
				return;
			default:
				break;
			}
		rewriter = new RapidOntologyDealer();
		rewriter.getProgressListeners().addListener(getProgressListeners());
		rewriter.getRewritingListeners().addListener(getRewritingListeners());
	}

	@Override
	public void load(String ontologyPath) {
		load(ontologyPath, SQLDealer.getDBName(ontologyPath));
	}
	
	@Override
	public void load(String path, String aboxname) {
		this.aboxName = aboxname;
		this.ontologyPath = path;
		// Must be set before reader.load so it applies to the rules being read.
		this.reader.setOneAtomHeadRule(true);
		this.reader.load(path, null);
		setRules(reader.getRules());
	}

	/**
	 * Only useful when every rule is loaded at the same time. We assume
	 * that, when calling this method, the rules passed in the argument
	 * have been previously loaded into the OntologyDealer calling
	 * <code>load</code>.
	 * 
	 * @param rules
	 *            The rules that will be separated into Constraints
	 *            (<code>constraints</code>) and <code>rules</code>.
	 */
	private void splitRules(Collection<Rule> rules) {
		// Only rules is reset; constraints keeps growing on each call. A null rule ends up in
		// rules.
		this.rules = new ArrayList<>();
		for (Rule rule : rules) {
			if (rule != null && rule.isConstraint())
				constraints.add(rule);
			else
				this.rules.add(rule);
		}
	}

	@Override
	public List<Rule> parseQueries(String qpath) {
		// On any parse or build failure the stack trace is printed and an empty list is returned.
		// Entries that are not rules are skipped with a message.
		List<Rule> result = new ArrayList<>();
		
		try {
			// CUP init (for Parser & Lexer initiations).
			Parser par = new Parser(new File(qpath));
			Symbol o = par.parse();

			// Execution of the rules.
			ExprAction act = (ExprAction) o.value;
			Context c = new Context(new HashMapFactsDB(new SimpleUnificationMaker()));
			act.build(c);
			if (act instanceof ListExpr) {
				ListExpr nact = (ListExpr) act;
				for (ExprAction rule : nact) {
					if (rule instanceof Rule) {
						result.add((Rule) rule);
					} else
						System.err.println("The file should contain a list of queries.");

				}
			} else
				System.err.println("The file should contain a list of queries.");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}

	@Override
	public void loadQueries(String qpath) {
		queries = parseQueries(qpath);
		System.out.println("[" + queries.size() + "] Queries");
		getRewritingListeners().addRoots(queries);
	}

	/**
	 * Answers every query. It's assumed that the queries have been
	 * previously loaded in the dealer using the method in the interface.
	 */
	@Override
	public void answer() {
		// Any old answers file is deleted once. Each query then appends a header numbered from 0
		// before its own answers.
		int i = 0;
		if (answersPath != null) {
			File file = new File(answersPath);
			file.delete();
		}
		for (Rule q : queries) {
			if (answersPath != null)
				writeQueryHeader(answersPath, i, q);
			answer(q);
			i++;
		}
	}
	
	private void answerInternal(Collection<Rule> q) {

		List<Rule> constraintsSaturation = resolutionRewriter.getUCQ();
		// Removes the negative constraints. These are used for the
		// application of the constraints once the rewriting is made and they
		// MUST NOT be used for the rewriting.
		constraintsSaturation.removeIf(x -> !x.isPositive());
		List<Rule> rewritings;

		if (!isNegatedAtom) {

			// Only Horn queries that are negative are turned into query rules and handed to the
			// inner rewriter before it rewrites the saturation.
			List<Rule> qrules = ListUtils.transform(ListUtils.allthat(q, x -> x.isHornQuery() && !x.isPositive()),
					x -> x.toQueryRule());
			System.out.println("adding " + ListUtils.listToString(qrules, System.lineSeparator()));
			rewriter.addQueryRules(qrules);
			rewriter.answer(constraintsSaturation);
		}

		rewritings = isNegatedAtom ? constraintsSaturation : rewriter.getRewritings();
		System.out.println("[" + rewritings.size() + "]" + " Rewriting of the original Queries");

		// Answers are only queried from the database when an ABox name is set. load(String)
		// derives it from the path.
		answerOverAbox(aboxName, answersPath, rewritings);
		// ucq is never cleared, so getRewritings returns the rewritings of every query answered so
		// far.
		ucq.addAll(rewritings);
	}
	
	@Override
	public void linkConstraints(String cpath) {

		// Needs load to have run first, because it uses ontologyPath and the rules held by the
		// reader.
		rewriter.load(ontologyPath);
		File f = cpath != null ? new File(cpath) : null;

		// A constraints file that already exists is read back instead of rewritten. If cpath is
		// given but missing, the rewriting is written there for later runs.
		if ((cpath == null) || !f.exists()) {

			splitRules(reader.getRules());
			// Each constraint gets an extra "_answer" head term so the inner rewriter can treat it
			// as a query. This changes the rule objects in place, and the term is removed again by
			// clean("_answer") further down.
			sConstraints = rewriteConstraints(ListUtils.transform(constraints, x -> {
				x.getHead().add(new FTerm("_answer"));
				return x;
			}));
			if (cpath != null)
				toFile(f, sConstraints);
		} else
			sConstraints = parseQueries(cpath);

		sConstraints.forEach(x -> x.clean("_answer"));

		System.out.println("[" + sConstraints.size() + "]" + " Rewritten Constraints");
	}

	/**
	 * The rewritings of the constraints, given with their "_answer" head term.
	 */
	protected List<Rule> rewriteConstraints(List<Rule> constraints) {
		rewriter.answer(constraints);
		return rewriter.getRewritings();
	}

	private void toFile(File f, Collection<Rule> arules) {
		try {
			PrintStream wr = new PrintStream(new FileOutputStream(f));
			for (Rule q : arules) {
				// The trailing "." keeps the file in the format parseQueries reads back.
				wr.println(q.toStringClean() + ".");
			}
			wr.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public List<Rule> getRewritings() {
		return ucq;
	}

	@Override
	public void answer(Collection<Rule> q) {
		System.out.println("Rewrite " + ListUtils.listToString(q, ", "));
		loadQueriesInternal(q);
		answerInternal(q);
	}
	
	public void answer(Rule... q) {
		List<Rule> asList = Arrays.asList(q);
		loadQueriesInternal(asList);
		answerInternal(asList);
	}
	
	@Override
	public void answer(int queryIndex) {
		// Throws IndexOutOfBoundsException unless queryIndex is within the loaded queries.
		answer(queries.get(queryIndex));
	}

	private void loadQueriesInternal(Collection<Rule> q) {
		// Set only when there is exactly one query, it is negative and its body has one atom. In
		// that case answerInternal takes the saturation itself as the result and skips the inner
		// rewriter.
		isNegatedAtom = q.size() == 1 && !q.toArray(new Rule[] {})[0].isPositive()
				&& (q.toArray(new Rule[] {})[0].getBody().size() == 1);

		// Create the resolution rewriter
		resolutionRewriter = new ResolutionUCQRewriter();
		resolutionRewriter.getProgressListeners().addListener(getProgressListeners());
		resolutionRewriter.getRewritingListeners().addListener(getRewritingListeners());
		
		// Saturate constraints
		resolutionRewriter.setConstraints(sConstraints);
		resolutionRewriter.setQueries(q);
		Context c = new Context();
		resolutionRewriter.build(c);
		resolutionRewriter.execute(c);
		System.out.println("[" + resolutionRewriter.getUCQ().size() + "]" + " Constraints Saturation");
	}

	/**
	 * Exports the negated concepts as queries to the path, also adding
	 * them to the loaded queries.
	 * 
	 * @param path
	 *            The path where the queries will be saved.
	 */
	public void exportNegatedConceptsAsQueries(String path) {

		// The file is overwritten. Each concept C(args) becomes a query Q(args) with the body "not
		// C(args)".
		File f = new File(path);
		try {
			PrintStream wr = new PrintStream(new FileOutputStream(f));
			for (FTerm b : reader.getConcepts()) {
				Rule q = new Rule();
				FTerm clone = b.clone();
				clone.setPositive(false);
				q.addToBody(clone);
				q.addToHead(new FTerm("Q", b.getSubTerms()));
				queries.add(q);
				wr.println(q.toString() + ".");
			}
			wr.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setAnswersPath(String path) {
		this.answersPath = path;
	}
	
	public IOntologyRewriter getRewriter() {
		return rewriter;
	}

	public void setRewriter(IOntologyRewriter rewriter) {
		this.rewriter = rewriter;
	}

	@Override
	public List<Rule> getRules() {
		return rules;
	}

	@Override
	public void setRules(List<Rule> rules) {
		this.rules = rules;
	}

}

/*
 * Computes a rewriting of constraint queries against rules using two worklists that are processed
 * alternately. build must run before execute. It sorts the rules into three groups: rules for
 * which isHornRule() holds, turned into query form; rules for which isCQ() holds, turned into
 * constraints; and all other rules, kept as candidates. It also indexes the first group by head
 * atoms and the constraints by body atoms. execute polls one query to expand and one candidate to
 * saturate per pass, and a ContainmentChecker merges each new batch into the shared result sets.
 * New rewritings requeue all candidates, new Horn results requeue all queries, and the loop ends
 * when both queues are empty.
 */
package logic.program.reasoners;

import com.yucasolutions.utils.collections.ListUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.TreeSet;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import logic.core.FTerm;
import logic.core.Rule;
import logic.core.RulesLabeling;
import logic.core.Substitution;
import logic.core.Term;
import logic.core.Variable;
import logic.core.VariableStatusTag;
import logic.core.unification.PieceUnificationMaker;
import logic.core.unification.SimpleUnificationMaker;
import logic.program.Context;
import logic.utils.Pair;
import logic.utils.RewritingListeners;
import logic.utils.SubsetIterator;
import logic.utils.Utils;

import ui.Progress;
import ui.ProgressListeners;

public class CsaturationPieceUCQRewriter extends GeneralRewriter {
	private static final Logger LOGGER = Logger.getLogger(CsaturationPieceUCQRewriter.class.getName());
	/**
	 * FIFO worklists: toExpand holds queries waiting for piece rewriting against indexed rules,
	 * and toSaturate holds candidate rules waiting to be combined with constraints.
	 */
	private Queue<Rule> toExpand, toSaturate;
	/**
	 * Maps each symbol/arity key of a constraint body atom to the constraints containing it, so
	 * saturateOneStep only tries constraints that share a predicate with the candidate's body.
	 */
	ListHash<PieceKey, Rule> piecesConstraintsAtoms;
	/**
	 * Maps each symbol/arity key of a rule head atom to its rules, so expandOneStep only tries
	 * rules whose head can match an atom of the query body.
	 */
	ListHash<PieceKey, Rule> piecesHeads;
	private List<Rule> ruleCandidates;

	/**
	 * These counters and the timer fields only feed progress reports and log statistics.
	 */
	private int totalToExpand, totalToSaturate;
	private int expanded;

	/**
	 * interval sets how often, in iterations, the FINER statistics are written.
	 */
	private int interval, iteration;
	private long time;
	private ContainmentChecker checker;
	
	public CsaturationPieceUCQRewriter() {
		super();
		queries = new ArrayList<Rule>();
		toExpand = new LinkedList<Rule>();
		toSaturate = new LinkedList<Rule>();
	}

	public CsaturationPieceUCQRewriter(Collection<Rule> rules, Rule... queries) {
		this(rules, Arrays.asList(queries));
	}

	/**
	 * setRules removes null entries from the caller's collection in place before indexing it.
	 */
	public CsaturationPieceUCQRewriter(Collection<Rule> rules, Collection<Rule> queries) {
		super();
		listeners = new RewritingListeners(this.getClass().getName());
		progressListeners = new ProgressListeners(this.getClass().getName());
		setRules(rules);
		this.queries = queries;
		toExpand = new LinkedList<Rule>();
		toSaturate = new LinkedList<Rule>();
	}

	/**
	 * Returns one key per head or body atom, built from symbol and arity, so p/2 and p/3 get
	 * different keys.
	 */
	List<PieceKey> getKeys(Rule rule, boolean head) {
		ArrayList<PieceKey> res = new ArrayList<PieceKey>();
		TreeSet<FTerm> head2 = head ? rule.getHead() : rule.getBody();
		for (FTerm t : head2)
			res.add(new PieceKey(t.getSymbol(), t.getArity()));
		return res;
	}

	@Override
	public void setRules(Collection<Rule> rules) {
		if (rules != null)
			rules.removeIf(r -> r == null);
		this.rules = rules;
		if (rules != null) {
			readRulesPieces(rules);
		}
	}

	private void readRulesPieces(Collection<Rule> rules) {
		// The index is created when missing and only added to; later calls add to the entries
		// already there.
		if (piecesHeads == null)
			piecesHeads = new ListHash<PieceKey, Rule>();
		for (Rule rule : rules) {
			if (rule != null) {
				for (PieceKey k : getKeys(rule, true)) {
					piecesHeads.put(k, rule);
				}
			}
		}
	}

	/**
	 * Called from build and again after each expansion batch, so the constraint index grows as new
	 * rewritings appear.
	 */
	void readConstraintPieces(Collection<Rule> cq) {
		if (piecesConstraintsAtoms == null)
			piecesConstraintsAtoms = new ListHash<PieceKey, Rule>();
		for (Rule constraint : cq) {
			if (constraint != null) {
				for (PieceKey k : getKeys(constraint, false)) {
					piecesConstraintsAtoms.put(k, constraint);
				}
			}
		}
	}
	

	@Override
	public void build(Context c) {
		ruleCandidates = new ArrayList<>();
		// When no rules were given, all rules come from the context, and setRules indexes them
		// before the classification below replaces that index.
		if (rules != null) {
			for (Rule rule : rules)
				rule.build(c);
		} else
			setRules(c.getAllRules());
		for (Rule rule : queries)
			rule.build(c);
		// The queries passed in are replaced below by the constraints found among the rules.
		ArrayList<Rule> r = new ArrayList<Rule>(), cq = new ArrayList<Rule>(), rc = new ArrayList<Rule>();
		for (Rule re : rules) {
			if (re.isHornRule())
				r.add(re.toQueryRule());
			else if (re.isCQ())
				cq.add(re.toConstraint());
			else
				rc.add(re);
		}
		rules = r;
		queries = cq;
		ruleCandidates = rc;
		readConstraintPieces(queries);
		// The index that setRules built holds the rules before classification; only Horn rules
		// in query form stay in it.
		piecesHeads = null;
		readRulesPieces(rules);
		// Counters and the timer restart on each build. A fresh checker forwards its events to
		// this rewriter's listeners.
		time = System.currentTimeMillis();
		iteration = 0;
		interval = 20;
		totalToExpand = 0;
		totalToSaturate = 0;
		expanded = 0;
		getProgressListeners().updateProgress(new Progress());
		checker = new ContainmentChecker();
		checker.getListeners().addListener(listeners);
	}

	@Override
	public Object execute(Context c) {
		TreeSet<Rule> all_UCQs = new TreeSet<Rule>(), all_CR = new TreeSet<Rule>();
		// Every seed query and candidate is tagged to-expand, which isExpandable checks. Each one
		// also goes into its result set and its queue.
		for (Rule rule : queries) {
			rule.setTag(StatusInfo.toExpand());
			all_UCQs.add(rule);
			toExpand.add(rule);
		}
		for (Rule rule : ruleCandidates) {
			rule.setTag(StatusInfo.toExpand());
			all_CR.add(rule);
			toSaturate.add(rule);
		}
		// Cover queries join the result set but are never queued, so they are not expanded
		// themselves.
		if (this.getCoverQueries() != null) {
			for (Rule rule : this.getCoverQueries())
				all_UCQs.add(rule);
		}
		totalToExpand = queries.size();

		// Each pass expands at most one query and then saturates at most one candidate, so neither
		// queue waits for the other to drain.
		while ((!toExpand.isEmpty() || !toSaturate.isEmpty())) {

			if (!toExpand.isEmpty()) {
				// Expanding rule
				Rule ruleToExpand = toExpand.poll();
				expanded++;
				expandOneStep(c, all_UCQs, all_CR, ruleToExpand);
			}

			if (!toSaturate.isEmpty()) {
				// Saturating rule
				Rule ruleToSaturate = toSaturate.poll();
				expanded++;
				
				saturateOneStep(c, all_UCQs, all_CR, ruleToSaturate,1);
			}
			// Prints both sets to standard output on every pass, whatever the log level.
			logStatus(all_UCQs, all_CR);
		}
		// The returned list keeps the TreeSet's sorted order.
		UCQ = new ArrayList<>(all_UCQs);

		logSomeInfo(all_UCQs);
		logSomeInfo(rules);

		String msg = logStatus(all_UCQs, all_CR);
		if (LOGGER.isLoggable(Level.FINER))
			LOGGER.finer(msg);

		return UCQ;
	}

	/**
	 * The query listing is printed but only the candidate listing is returned.
	 */
	private String logStatus(TreeSet<Rule> all_UCQs, TreeSet<Rule> all_CR) {
		String msg;
		msg = getRulesString(all_UCQs);
		System.out.println(msg);
		msg = getRulesString(all_CR);
		System.out.println(msg);
		return msg;
	}

	/**
	 * Counts result queries whose body atoms all report isOriginal().
	 */
	private int computeSize() {
		return ListUtils.allthat(UCQ, x->ListUtils.allof(x.getBody(), y->y.isOriginal())).size();
	}

	private void logSomeInfo(Collection<Rule> all_rules) {
		if (LOGGER.isLoggable(Level.FINE)) {
			String msg = getRulesString(all_rules);
			LOGGER.fine("===All Rules===\n" + msg);
		}

		if (LOGGER.isLoggable(Level.INFO)) {
			long timeSpent = (System.currentTimeMillis() - time);
			getProgressListeners().updateProgress(new Progress(timeSpent, expanded, totalToExpand, true));
			int size = computeSize();
			String msg = "DONE all_rules [" + size + "]\n" + "iterations [" + iteration + "]\n" + "time ["
					+ Utils.getTimeFormat(timeSpent) + "]\n";
			LOGGER.info("=== STATS ===\n" + msg);

			logStats(timeSpent, size);
		}
	}

	private Collection<Rule> expandOneStep(Context c, TreeSet<Rule> all_CQs, TreeSet<Rule> all_CR,
			Rule ruleToExpand) {
		// A rule whose tag is no longer TO_EXPAND is consumed from the queue without any work.
		if (isExpandable(ruleToExpand)) {
			long itime = System.currentTimeMillis();
			if (LOGGER.isLoggable(Level.FINEST))
				LOGGER.finest("<<< Rewrite " + ruleToExpand + " >>>");
			Collection<Rule> headRules = piecesHeads.getAll(this.getKeys(ruleToExpand, false));
			boolean newRewritings = false;
			for (Rule rule : headRules) {
				if (rule != null) {
					TreeSet<Rule> new_rules = new TreeSet<>();
					new_rules.addAll(rewrite(rule, ruleToExpand, c));
					// The checker merges the new rewritings into all_CQs. Any queued query no
					// longer in that set is then dropped, and totalToExpand is lowered to match.
					checker.addRules(all_CQs, new_rules, c);

					for (Iterator<Rule> iterator = toExpand.iterator(); iterator.hasNext();) {
						Rule r = iterator.next();
						if (!all_CQs.contains(r)) {
							iterator.remove();
							totalToExpand--;
						}
					}
					final Consumer<Rule> enqueueExpandable = new Consumer<Rule>() {
						@Override
						public void accept(Rule t) {
							if (isExpandable(t)) {
								totalToExpand++;
								toExpand.add(t);
							}
						}
					};
					// Each new rewriting whose tag is still TO_EXPAND is queued for its own
					// expansion.
					new_rules.forEach(enqueueExpandable);
					// New rewritings are indexed as constraints as well, so later saturation steps
					// can combine with them.
					readConstraintPieces(new_rules);
					newRewritings = newRewritings || !new_rules.isEmpty();
					if (!new_rules.isEmpty() && LOGGER.isLoggable(Level.FINEST)) {
						String msg = getRulesString(new_rules);
						LOGGER.finest("===Rewriting from " + rule + " ===\n" + msg);
					}

					reportRewriting(ruleToExpand, rule, new_rules);
				}
			}

			// A new rewriting can combine with candidates that were already saturated, so every
			// candidate is queued again, none twice.
			if (newRewritings) {
				toSaturate.removeAll(all_CR);
				toSaturate.addAll(all_CR);
			}
			if (LOGGER.isLoggable(Level.FINER)) {
				String msg = getRulesString(all_CQs);
				LOGGER.finer("===All Rules===\n" + msg);
			}
			iteration++;
			if (LOGGER.isLoggable(Level.FINER))
				if (iteration % interval == 0 || (System.currentTimeMillis() - itime) > 5000) {
					long timeSpent = (System.currentTimeMillis() - time);
					getProgressListeners().updateProgress(new Progress(timeSpent, expanded, totalToExpand));
					String msg = "all_rules [" + all_CQs.size() + "]\n" + "iterations [" + iteration + "]\n" + "time ["
							+ Utils.getTimeFormat(timeSpent) + "]\n";
					LOGGER.finer("=== STATS ===\n" + msg);
				}
		}
		return all_CQs;
	}

	private Collection<Rule> saturateOneStep(Context c, TreeSet<Rule> all_CQs, TreeSet<Rule> all_CR,
			Rule ruleToExpand, int k) {
		// Same scheme as expandOneStep, except candidates are matched against constraints by body
		// keys and results merge into all_CR.
		if (isExpandable(ruleToExpand)) {
			long itime = System.currentTimeMillis();
			if (LOGGER.isLoggable(Level.FINEST))
				LOGGER.finest("<<< Rewrite " + ruleToExpand + " >>>");
			Collection<Rule> filteredConstraints = piecesConstraintsAtoms.getAll(this.getKeys(ruleToExpand, false));
			boolean hasNewHornRules = false;
			for (Rule constraint : filteredConstraints) {
				if (constraint != null) {
					TreeSet<Rule> new_rules = new TreeSet<>();
					new_rules.addAll(saturate(constraint, ruleToExpand, c));
					checker.addRules(all_CR, new_rules, c);

					for (Iterator<Rule> iterator = toSaturate.iterator(); iterator.hasNext();) {
						Rule r = iterator.next();
						if (!all_CR.contains(r)) {
							iterator.remove();
							totalToSaturate--;
						}
					}
					
					// Only merged results for which hasAtMostNegative(k) is false are queued
					// again. execute passes k = 1.
					for (Rule rule : new_rules) {
						if (all_CR.contains(rule)) {
						if (!rule.hasAtMostNegative(k)) {
							toSaturate.add(rule);
							totalToSaturate++;
						}
						}
					}

					// Results for which isHornRule() holds are converted to query form and added
					// to the head index, so expansion can use them from the next step on.
					ArrayList<Rule> newHornRules = ListUtils.transform(ListUtils.allthat(new_rules, 
							candidate -> candidate.isHornRule()),x->x.toQueryRule());
					hasNewHornRules = hasNewHornRules || !newHornRules.isEmpty();
					readRulesPieces(newHornRules);
					if (!new_rules.isEmpty() && LOGGER.isLoggable(Level.FINEST)) {
						String msg = getRulesString(new_rules);
						LOGGER.finest("===Rewriting from " + constraint + " ===\n" + msg);
					}

					reportRewriting(ruleToExpand, constraint, new_rules);
				}
			}
			if (LOGGER.isLoggable(Level.FINER)) {
				String msg = getRulesString(all_CR);
				LOGGER.finer("===All Rules===\n" + msg);
			}
			iteration++;
			if (LOGGER.isLoggable(Level.FINER))
				if (iteration % interval == 0 || (System.currentTimeMillis() - itime) > 5000) {
					long timeSpent = (System.currentTimeMillis() - time);
					getProgressListeners().updateProgress(new Progress(timeSpent, expanded, totalToExpand));
					String msg = "all_rules [" + all_CR.size() + "]\n" + "iterations [" + iteration + "]\n" + "time ["
							+ Utils.getTimeFormat(timeSpent) + "]\n";
					LOGGER.finer("=== STATS ===\n" + msg);
				}
			// New Horn rules can rewrite queries already expanded, so all queries are queued
			// again, none twice.
			if (hasNewHornRules) {
				toExpand.removeAll(all_CQs);
				toExpand.addAll(all_CQs);
			}
			return all_CR;
		}
		return all_CR;
	}

	/**
	 * Tells listeners which rule was rewritten, which rule or constraint it was combined with, and
	 * what resulted.
	 */
	private void reportRewriting(Rule erule, Rule rule, TreeSet<Rule> new_rules) {
		listeners.rewrote(erule, rule, new_rules);

	}

	/**
	 * Prints the labels RulesLabeling computes for the current rule set.
	 */
	public void label() {
		RulesLabeling lb = new RulesLabeling();
		List<String> res = lb.label(this.rules);
		System.out.println(res);
	}

	private boolean isExpandable(Rule erule) {
		// The tag must be a StatusInfo. A null tag makes getStatus throw NullPointerException.
		return ((StatusInfo) erule.getTag()).getStatus().equals(RWSTATUS.TO_EXPAND);
	}

	/**
	 * Lists the rules numbered from 0, one per line, between two lines of plus signs.
	 */
	private String getRulesString(Collection<Rule> all_rules) {
		int i = 0;
		String msg = "";
		msg += "++++++++++++++++++++++++++\n";
		for (Rule rule : all_rules) {
			msg += i + ". " + rule.toString() + System.lineSeparator();
			i++;
		}
		msg += "++++++++++++++++++++++++++\n";
		return msg;
	}

	// Combines a constraint with a candidate rule: body atoms of the candidate
	// that unify with complemented constraint atoms are replaced by the
	// complement of the remaining constraint body.
	public List<Rule> saturate(Rule constraint, Rule candidateRule, Context c) {
		ArrayList<Rule> result = new ArrayList<>();

		// Complements are computed on clones, so the constraint's own atoms are not changed.
		List<FTerm> complements = ListUtils.transform(constraint.getBody(), x -> x.clone().complement());

		// Subsets are drawn only from candidate body atoms that unify with some complemented
		// constraint atom. Each pair holds the chosen subset and the remaining atoms.
		SubsetIterator<FTerm> ss = new SubsetIterator<FTerm>(candidateRule.getBody()) {
			@Override
			public boolean condition(FTerm element) {
				for (FTerm h : complements) {
					if (h.unify(element, new Substitution(), new SimpleUnificationMaker()))
						return true;
				}
				return false;

			}
		};

		// A fresh index keeps the constraint's variables apart from the candidate's before the two
		// are unified.
		Rule renamed = constraint.rename(c.getNewIndex()).complementThis();

		renamed.mark(0);
		for (Pair<List<FTerm>> list : ss) {
			// Only subsets whose literals all share one predicate symbol and polarity are tried:
			// resolving a literal and its complement at once is unsound.
			if (samePredicate(list.first)) {
				if (LOGGER.isLoggable(Level.FINEST))
					LOGGER.finest("====== Trying Q'=" + list.first + " and rest=" + list.second);
				ListLiteralsDB rdb = new ListLiteralsDB(renamed.getBody(), new PieceUnificationMaker(renamed, candidateRule));
				Iterable<Substitution> it = rdb.findSolution(list.first);
				boolean got = false;
				// Marks the variables of the chosen atoms that also occur in the remaining atoms
				// or the head as separators.
				getSeparator(list.first, list.second, candidateRule.getHead());
				for (Substitution solution : it) {
					if (LOGGER.isLoggable(Level.FINEST))
						LOGGER.finest("====== Trying " + solution);
					boolean ok = true;

					if (ok) {
						got = true;
						// Builds the result from the candidate's head. The body is the renamed
						// constraint body under the solution, minus the matched atoms,
						// complemented back, and joined with the unmatched candidate atoms. The
						// solution is applied once more at the end.
						Rule res = new Rule(), renamed1 = renamed.clone();

						res.getHead().addAll(candidateRule.getHead());

						renamed1 = renamed1.apply(solution);
						renamed1.getBody().removeAll(ListUtils.transform(list.first, x -> x.apply(solution)));
						res.getBody().addAll(renamed1.complementThis().getBody());
						res.getBody().addAll(list.second);
						res = res.apply(solution);

						result.add(res);
					}
				}
				if (!got && LOGGER.isLoggable(Level.FINER))
					LOGGER.finest("Error:: Cannot rewrite");
			}
		}
		return result;
	}

	/**
	 * Example: [p(X), p(Y)], both positive, gives true. [p(X), ¬p(Y)] gives false because polarity
	 * differs, and [p(X), q(Y)] gives false because the symbols differ.
	 */
	private boolean samePredicate(List<FTerm> l) {
		FTerm f = ListUtils.first(l);
		return ListUtils.allof(l, x -> x.getSymbol().equals(f.getSymbol()) && x.isPositive() == f.isPositive());
	}

	@Override
	public List<Rule> rewrite(Rule headRule, Rule bodyRule, Context c) {
		ArrayList<Rule> result = new ArrayList<>();
		
		// Subsets are drawn from query body atoms that unify with at least one head atom of the
		// rule.
		SubsetIterator<FTerm> ss = new SubsetIterator<FTerm>(bodyRule.getBody()) {
			@Override
			public boolean condition(FTerm element) {
				for (FTerm h : headRule.getHead())
					if (h.unify(element, new Substitution(), new SimpleUnificationMaker()))
						return true;
				return false;
			}
		};

		Rule renamed = headRule.rename(c.getNewIndex());
		renamed.mark(0);
		// The frontier is read from the renamed rule, so its variables are the fresh ones that the
		// solutions bind.
		List<Variable> frontier = renamed.getFrontier();

		if (LOGGER.isLoggable(Level.FINEST))
			LOGGER.finest("====== Trying Rule " + renamed + "\nFrontier " + frontier);
		for (Pair<List<FTerm>> list : ss) {
			if (LOGGER.isLoggable(Level.FINEST))
				LOGGER.finest("====== Trying Q'=" + list.first + " and rest=" + list.second);

			ListLiteralsDB rdb = new ListLiteralsDB(renamed.getHead(), 
					new PieceUnificationMaker(renamed, bodyRule));
			Iterable<Substitution> it = rdb.findSolution(list.first);
			boolean got = false;
			getSeparator(list.first, list.second, bodyRule.getHead());
			for (Substitution solution : it) {
				if (LOGGER.isLoggable(Level.FINEST))
					LOGGER.finest("====== Trying " + solution);
				boolean ok = true;

				// First filter: a frontier variable may not be bound to a variable that is neither
				// in the frontier nor frozen. A function term is accepted.
				for (Variable v : frontier) {
					if (solution.contains(v)) {
						Term t = solution.get(v);
						if (!frontier.contains(t) && !(t instanceof FTerm) && !((Variable) t).isFrozen()) {
							if (LOGGER.isLoggable(Level.FINEST))
								LOGGER.finest("Error:: 0 Discarded " + v + " <-- " + t
										+ (t.getTag() != null ? t.getTag() : ""));
							ok = false;
						}
					}
				}

				if (ok) {
					// Second filter: any bound variable marked frontier or separator must map to a
					// function term, a frozen variable or a frontier variable. The first variable
					// that fails rejects the solution.
					for (Variable v : solution) {
						VariableStatusTag ruleMark = v.getRuleMark();
						if (ruleMark != null && (ruleMark.isFrontier() || ruleMark.isSeparator())) {
							Term t = solution.get(v);
							ok = false;
							if (t instanceof Variable) {
								Variable new_name = (Variable) t;
								VariableStatusTag m = new_name.getRuleMark();
								if (new_name.isFrozen() || (m != null && m.isFrontier()))
									ok = true;
							}
							if (t instanceof FTerm)
								ok = true;
							if (!ok) {
								if (LOGGER.isLoggable(Level.FINEST))
									LOGGER.finest("Error:: Discarded " + v + ruleMark + " <-- " + t
											+ (t.getTag() != null ? t.getTag() : ""));
								break;
							}
						}
					}
				}

				if (ok) {
					got = true;
					// Example: query q(Y) :- p(Y), r(Y) with rule p(X) :- s(X). The subset {p(Y)}
					// unifies with p(X1), leaving r(Y), and up to renaming this gives q(Y) :-
					// s(Y), r(Y).
					Rule res = new Rule();
					res.getHead().addAll(bodyRule.getHead());
					res.getBody().addAll(renamed.getBody());
					res.getBody().addAll(list.second);
					res = res.apply(solution);
					result.add(res);
				}
			}
			if (!got && LOGGER.isLoggable(Level.FINER))
				LOGGER.finest("Error:: Cannot rewrite");
		}
		return result;
	}

	/**
	 * For each variable of the matched atoms, a variable that also occurs in the remaining atoms
	 * or the head is flagged as a separator, on its existing rule mark or through a new
	 * SeparatorVar tag. Every other variable has its tag cleared, which the separator check in
	 * rewrite later reads.
	 */
	private List<Variable> getSeparator(List<FTerm> first, Collection<FTerm> second, Collection<FTerm> head) {
		ArrayList<Variable> variables = new ArrayList<>();
		for (FTerm t : first)
			t.getVariables(variables);
		ArrayList<Variable> separators = new ArrayList<>();
		for (Variable v : variables) {
			if (contained(v, second, head)) {
				separators.add(v);
				if (v.getTag() != null) {
					v.getRuleMark().setSeparator(true);
				} else
					v.setTag(VariableStatusTag.SeparatorVar());
			} else {
				v.setTag(null);
			}
		}
		return separators;
	}

	/**
	 * Returns true at the first atom, in any of the given collections, that contains v as a
	 * subterm, and false when none does.
	 */
	private boolean contained(Variable v, Collection<FTerm>... rest) {
		for (Collection<FTerm> list : rest) {
			for (FTerm fTerm : list) {
				if (fTerm.findSubterm(v))
					return true;
			}
		}
		return false;
	}

	public GeneralRewriter getRenamed(Context c) {
		new CsaturationPieceUCQRewriter();
		throw new RuntimeException("Implement getRenamed");
	}

}

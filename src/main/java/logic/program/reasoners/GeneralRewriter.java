/*
 * Base for the rewriters that run as an ExprAction: a caller sets the rules and queries, the
 * subclass fills UCQ, and getUCQ hands back that same list. Each instance owns a
 * RewritingListeners and a ProgressListeners, both named after its concrete class, so their log
 * lines show which rewriter wrote them. Subclasses add their own rewrite step.
 */
package logic.program.reasoners;

import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;

import logic.core.Rule;
import logic.program.Context;
import logic.program.ExprAction;
import logic.utils.RewritingListeners;
import logic.utils.Utils;

import ui.ProgressListeners;

/**
 * A rewriter of queries over rules: build, then execute, then read the UCQ.
 */
public abstract class GeneralRewriter implements ExprAction {
	private static final Logger LOGGER = Logger.getLogger(GeneralRewriter.class.getName());
	protected Collection<Rule> rules;
	protected Collection<Rule> queries;
	/**
	 * Null until a subclass assigns it. getUCQ returns this list itself, not a copy.
	 */
	protected List<Rule> UCQ;
	protected RewritingListeners listeners;
	protected ProgressListeners progressListeners;
	private Collection<Rule> coverQueries;

	public GeneralRewriter() {
		// getClass() gives the runtime subclass, so the loggers carry the subclass name, not
		// GeneralRewriter.
		listeners = new RewritingListeners(getClass().getName());
		progressListeners = new ProgressListeners(getClass().getName());
	}

	public void setRules(Collection<Rule> rules) {
		this.rules = rules;
	}

	public void setQueries(Collection<Rule> queries) {
		this.queries = queries;
	}

	public List<Rule> getUCQ() {
		return UCQ;
	}

	public Collection<Rule> getCoverQueries() {
		return coverQueries;
	}

	public void setCoverQueries(Collection<Rule> coverQueries) {
		this.coverQueries = coverQueries;
	}

	public ProgressListeners getProgressListeners() {
		return progressListeners;
	}

	public RewritingListeners getRewritingListeners() {
		return listeners;
	}

	public void logStats(long timeSpent, int size) {
		// The supplier builds the message only when FINE is enabled.
		LOGGER.fine(() -> getClass().getSimpleName() + ": " + size + " rewritings in " + Utils.getTimeFormat(timeSpent));
	}

	/**
	 * ResolutionUCQRewriter calls this with a constraint first and a query second.
	 */
	public abstract List<Rule> rewrite(Rule headRule, Rule bodyRule, Context c);
}

/*
 * Logs each rewriting step at FINE under its own name and then forwards it to each chained
 * listener. A chained listener logs under its own name and forwards further, so one step can show
 * in several loggers.
 */
package logic.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;

import logic.core.Rule;

/**
 * Logs the rewriting steps at FINE and forwards them to the chained listeners.
 */
public class RewritingListeners {
	private final Logger logger;
	private final List<RewritingListeners> chained = new ArrayList<>();

	public RewritingListeners(String name) {
		logger = Logger.getLogger(name);
	}

	public void addListener(RewritingListeners l) {
		chained.add(l);
	}

	public void addRoots(Collection<Rule> roots) {
		logger.fine(() -> "roots " + roots);
		chained.forEach(l -> l.addRoots(roots));
	}

	public void rewrote(Rule rule, Rule with, Collection<Rule> result) {
		// The supplier defers building the string until FINE is on. ContainmentChecker passes null
		// for rule and with.
		logger.fine(() -> rule + " with " + with + " gives " + result);
		chained.forEach(l -> l.rewrote(rule, with, result));
	}
}

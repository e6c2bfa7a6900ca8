package logic.program;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import logic.core.FTerm;
import logic.core.Rule;
import logic.core.unification.SimpleUnificationMaker;
import logic.program.reasoners.HashMapFactsDB;

/**
 * The rules built so far, their facts, and the numbers used to rename variables apart.
 */
public class Context {
	// Shared by every context, so that rules renamed in different contexts never meet.
	private static final AtomicInteger INDEX = new AtomicInteger();
	private final HashMapFactsDB facts;
	private final List<Rule> rules = new ArrayList<>();

	public Context() {
		this(new HashMapFactsDB(new SimpleUnificationMaker()));
	}

	public Context(HashMapFactsDB facts) {
		this.facts = facts;
	}

	public int getNewIndex() {
		return INDEX.incrementAndGet();
	}

	public List<Rule> getAllRules() {
		return rules;
	}

	/**
	 * A rule with an empty body is a fact: its atoms go to the facts.
	 */
	public void addRule(Rule r) {
		rules.add(r);
		if (r.getBody().isEmpty())
			for (FTerm t : r.getHead())
				facts.add(t);
	}
}

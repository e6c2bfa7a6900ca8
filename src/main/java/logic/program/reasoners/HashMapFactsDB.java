package logic.program.reasoners;

import java.util.ArrayList;
import java.util.Collection;

import logic.core.FTerm;
import logic.core.unification.UnificationMaker;

/**
 * Facts kept by predicate; a goal is matched only against the facts of its predicate.
 */
public class HashMapFactsDB extends ListLiteralsDB {
	private final ListHash<PieceKey, FTerm> facts = new ListHash<>();

	public HashMapFactsDB(UnificationMaker um) {
		super(new ArrayList<>(), um);
	}

	public void add(FTerm fact) {
		facts.put(new PieceKey(fact.getSymbol(), fact.getArity()), fact);
	}

	@Override
	protected Collection<FTerm> candidates(FTerm goal) {
		return facts.get(new PieceKey(goal.getSymbol(), goal.getArity()));
	}
}

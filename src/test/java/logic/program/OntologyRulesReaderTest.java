/*
 * Loads univ.owl with OntologyRulesReader in one-atom-head mode and checks the rules and the
 * concept count.
 */
package logic.program;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;


import org.junit.Test;

public class OntologyRulesReaderTest {

	@Test
	public void readsRulesWithOneAtomHeads() {
		OntologyRulesReader r = new OntologyRulesReader();
		// In this mode a head with an existential variable is split through the _aux1 atom, as the
		// expected rules show.
		r.setOneAtomHeadRule(true);
		r.load("src/test/resources/univ.owl", null);
		List<String> rules = new ArrayList<>();
		r.getRules().forEach(x -> rules.add(x.toString()));
		assertTrue(rules.toString(), rules.containsAll(List.of("Student(?X) :- GradStudent(?X)", ":- Professor(?X), Student(?X)",
				"Student(?X) :- takes(?X, ?Y)", "_aux1(?X, ?Y1) :- A(?X)", "r(?X, ?Y1) :- _aux1(?X, ?Y1)", "B(?Y1) :- _aux1(?X, ?Y1)")));
		// Exactly eight rules and ten concepts are expected.
		assertEquals(8, rules.size());
		assertEquals(10, r.getConcepts().size());
	}

}

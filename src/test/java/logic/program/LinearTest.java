/*
 * Tests the linear algorithm on univ.owl and calls CsaturationPieceUCQRewriter.rewrite directly.
 * They also cover parsing rules from text and reading them back, and the usage message that a bad
 * option prints.
 */
package logic.program;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import logic.core.Rule;
import logic.program.reasoners.CsaturationPieceUCQRewriter;

import org.junit.Test;

public class LinearTest {

	/**
	 * Rewrites only the query at the given index of univ-queries.txt.
	 */
	private List<Rule> linear(int query) throws Exception {
		return ProgramRuns.rewrite("-a", "linear", "-o", ProgramRuns.RES + "univ.owl", "-q", ProgramRuns.RES + "univ-queries.txt", "-qi", "" + query);
	}

	@Test
	public void linearRewritesAQueryIntoItsUCQ() throws Exception {
		Set<String> existential = ProgramRuns.bodies(linear(0));
		assertTrue(existential.contains("r") && existential.contains("A"));
		List<Rule> person = linear(1);
		// Query 1, on Person, expects five rewritings with five distinct bodies.
		assertEquals(Set.of("Person", "Student", "GradStudent", "Professor", "takes"), ProgramRuns.bodies(person));
		assertEquals(5, person.size());
	}

	@Test
	public void anExistentialVariableDoesNotMeetAnAnswerVariable() {
		List<Rule> rules = new OntologyDealer().parseQueries(ProgramRuns.RES + "pieces.txt");
		CsaturationPieceUCQRewriter rw = new CsaturationPieceUCQRewriter();
		Context c = new Context();
		// Rule 0 rewrites rule 1 into exactly one rule, and rules 2 and 3 into none.
		assertEquals(1, rw.rewrite(rules.get(0), rules.get(1), c).size());
		assertEquals(0, rw.rewrite(rules.get(0), rules.get(2), c).size());
		assertEquals(0, rw.rewrite(rules.get(0), rules.get(3), c).size());
	}

	@Test
	public void rulesReadBackFromTheirText() throws Exception {
		File f = ProgramRuns.tmp("rules.txt");
		// The input covers a comment line, a negated atom, a constraint with an empty head and a
		// function term.
		Files.writeString(f.toPath(), "% a comment\nQ(?X) :- Student(?X), takes(?X, ?Y), not Employee(?X).\n"
				+ "Person(?X) :- Student(?X).\n:- Person(?X), Course(?X).\nQ(?X) :- p(?X, f(a, ?Y)).\n");
		List<Rule> rules = new OntologyDealer().parseQueries(f.getPath());
		assertEquals(4, rules.size());
		List<String> text = new ArrayList<>();
		// Each rule is written twice, once with toString and once with toStringClean, so rule i
		// comes back at positions 2i and 2i+1.
		rules.forEach(r -> text.add(r.toString() + ".\n" + r.toStringClean() + "."));
		Files.write(f.toPath(), text);
		List<Rule> back = new OntologyDealer().parseQueries(f.getPath());
		for (int i = 0; i < rules.size(); i++) {
			assertEquals(rules.get(i), back.get(2 * i));
			assertEquals(rules.get(i), back.get(2 * i + 1));
		}
	}

	@Test
	public void aBadOptionPrintsTheUsage() {
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream old = System.err;
		// System.err is captured and then restored in finally, even if main throws.
		System.setErr(new PrintStream(err));
		try {
			OntologyRewriter.main(new String[] { "-zz" });
		} finally {
			System.setErr(old);
		}
		assertTrue(err.toString().contains("-qrewritings"));
	}
}

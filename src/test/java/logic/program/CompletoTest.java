/*
 * Runs the completo, completor and completor+ algorithms on completo.owl through OntologyRewriter
 * and compares sets of rewriting bodies. Other tests cover writing and reading a constraints file,
 * writing the negated concepts as queries, a termination case with rules that feed each other, and
 * CsaturationPieceUCQRewriter.saturate called directly on parsed rules.
 */
package logic.program;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import logic.core.Rule;
import logic.program.reasoners.CsaturationPieceUCQRewriter;

import org.junit.Test;

public class CompletoTest {
	private static final String ONTOLOGY = ProgramRuns.RES + "completo.owl", QUERIES = ProgramRuns.RES + "completo-queries.txt";

	/**
	 * The option -qi picks one query of the file by its index. A null erewriter leaves that option
	 * out.
	 */
	private Set<String> rewrite(String algorithm, String erewriter, int query, String... more) throws Exception {
		List<String> args = new ArrayList<>(List.of("-a", algorithm, "-o", ONTOLOGY, "-q", QUERIES, "-qi", "" + query));
		if (erewriter != null)
			args.addAll(List.of("-erewriter", erewriter));
		args.addAll(List.of(more));
		return ProgramRuns.bodies(ProgramRuns.rewrite(args.toArray(new String[0])));
	}

	@Test
	public void completoRewritesNegatedAtomsUnderConstraints() throws Exception {
		// The same expectations must hold both with the default erewriter and with fus.
		for (String erewriter : new String[] { null, "fus" }) {
			Set<String> notStudent = rewrite("completo", erewriter, 0);
			assertFalse(notStudent.isEmpty());
			notStudent.forEach(b -> assertTrue(b, b.contains("Professor")));
			assertEquals(Set.of("Student", "GradStudent"), rewrite("completo", erewriter, 1));
		}
	}

	@Test
	public void theConstraintsFileIsWrittenOnceThenRead() throws Exception {
		File c = ProgramRuns.tmp("constraints.txt");
		// The file does not exist yet, so this run writes the constraints it derives.
		rewrite("completo", null, 1, "-c", c.getPath());
		assertTrue(Files.readString(c.toPath()).contains("GradStudent"));
		// The file is replaced by a single constraint. The next run must read it instead of
		// writing it again, which narrows the answer to Student.
		Files.writeString(c.toPath(), "_answer :- Student(?X), Professor(?X).\n");
		assertEquals(Set.of("Student"), rewrite("completo", null, 1, "-c", c.getPath()));
	}

	@Test
	public void negatedConceptsAreWrittenAsQueries() throws Exception {
		String out = ProgramRuns.tmp("concepts.txt").getPath();
		// With -nconcepts, the -q path is an output: the queries for the negated concepts are
		// written there.
		OntologyRewriter.main(new String[] { "-nconcepts", "-o", ONTOLOGY, "-q", out });
		List<Rule> queries = new OntologyDealer().parseQueries(out);
		assertEquals(6, queries.size());
		assertTrue(ProgramRuns.bodies(queries).contains("not Professor"));
	}

	@Test
	public void completorSaturatesTheRulesWithNegation() throws Exception {
		assertEquals(Set.of("Staff"), rewrite("completo", null, 2));
		// For query 2, completo gives only Staff, while completor and completor+ also give
		// Professor.
		assertEquals(Set.of("Staff", "Professor"), rewrite("completor", null, 2));
		assertEquals(Set.of("Staff", "Professor"), rewrite("completor+", null, 2));
		// Constraints are rewritten by the Horn rules alone, not by the rules with negation.
		File c = ProgramRuns.tmp("constraints.txt");
		// This run writes the constraints that completor derives to c, and the next lines read
		// them back.
		rewrite("completor", null, 2, "-c", c.getPath());
		assertEquals(Set.of("GradStudent,Professor", "Professor,Student", "Professor,Visitor", "Staff,Visitor"),
				ProgramRuns.bodies(new OntologyDealer().parseQueries(c.getPath())));
	}

	// Rules with negation that feed each other: each rule waits in a queue at most once.
	@Test(timeout = 10000)
	public void completorEndsWhenRulesWithNegationFeedEachOther() throws Exception {
		// The timeout fails the test if the rewriting does not end.
		Set<String> notC0 = ProgramRuns.bodies(ProgramRuns.rewrite("-a", "completor", "-o", ProgramRuns.RES + "feedback.owl", "-q",
				ProgramRuns.RES + "feedback-queries.txt"));
		assertEquals(Set.of("C7", "C8", "C10", "C11", "C12", "C13"), notC0);
	}

	@Test
	public void saturationResolvesANegatedAtomWithAConstraint() {
		List<Rule> rules = new OntologyDealer().parseQueries(ProgramRuns.RES + "saturation.txt");
		CsaturationPieceUCQRewriter saturation = new CsaturationPieceUCQRewriter();
		// Each call gets a fresh Context.
		List<Rule> res = saturation.saturate(rules.get(0), rules.get(1), new Context());
		assertEquals(1, res.size());
		assertEquals(Set.of("Person,Professor"), ProgramRuns.bodies(res));
		// The one result keeps Staff as the symbol of its first head atom.
		assertEquals("Staff", res.get(0).getHead().first().getSymbol());
		// A literal and its complement are never resolved at once.
		assertFalse(ProgramRuns.bodies(saturation.saturate(rules.get(2), rules.get(3), new Context())).contains("Visitor"));
	}
}

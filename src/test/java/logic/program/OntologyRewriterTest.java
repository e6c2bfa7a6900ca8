/*
 * Checks that the rapid and graal algorithms produce the expected bodies for the univ queries.
 */
package logic.program;

import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Set;

import org.junit.Test;

public class OntologyRewriterTest {

	private static Set<String> bodies(String... options) throws Exception {
		return ProgramRuns.bodies(ProgramRuns.rewrite(options));
	}

	@Test
	public void rapid() throws Exception {
		// Without -qi, every query is rewritten and the bodies of all results are pooled.
		Set<String> rw = bodies("-a", "rapid", "-o", ProgramRuns.RES + "univ.owl", "-q", ProgramRuns.RES + "univ-queries.txt");
		assertTrue(rw.toString(), rw.containsAll(List.of("A", "Student", "GradStudent", "Professor", "takes")));
		rw = bodies("-a", "rapid", "-o", ProgramRuns.RES + "univ.owl", "-q", ProgramRuns.RES + "univ-queries.txt", "-qi", "1");
		// With -qi 1, only the Person query is rewritten, so the A body is absent.
		assertTrue(rw.toString(), rw.contains("Student") && !rw.contains("A"));
	}

	// The Graal dealer keeps the query's own atom in each body and leaves the head empty.
	@Test
	public void graal() throws Exception {
		Set<String> rw = bodies("-a", "graal", "-o", ProgramRuns.RES + "univ.owl", "-q", ProgramRuns.RES + "univ-queries.txt");
		assertTrue(rw.toString(), rw.containsAll(List.of("A,Q", "Q,Student", "GradStudent,Q", "Professor,Q", "Q,takes")));
	}
}

/*
 * End-to-end tests that run OntologyRewriter.main with -eabox, which loads the univ ontology's
 * assertions into the database named by -aboxname. One test reads that database back through
 * SQLDealer. The other answers a query file from it.
 */
package logic.program;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

import logic.core.SQLDealer;

import org.junit.Test;

public class AboxTest {
	private static final String ONTOLOGY = ProgramRuns.RES + "univ.owl";

	@Test
	public void exportsTheAssertionsAndTheirScript() throws Exception {
		File script = new File("univ_export.sql");
		OntologyRewriter.main(new String[] { "-eabox", "-dbscript", "-o", ONTOLOGY, "-aboxname", "univ_export" });
		try (Connection c = SQLDealer.connect("univ_export"); Statement st = c.createStatement()) {
			ResultSet rs = st.executeQuery("SELECT c0, c1 FROM takes");
			assertTrue(rs.next());
			assertEquals("carl c1", rs.getString(1) + " " + rs.getString(2));
			// The schema is expected to hold exactly five tables.
			rs = st.executeQuery("SELECT COUNT(*) FROM information_schema.tables WHERE table_schema = 'univ_export'");
			rs.next();
			assertEquals(5, rs.getInt(1));
		} finally {
			assertTrue(Files.readString(script.toPath()).contains("GradStudent"));
			script.delete();
		}
	}

	@Test
	public void answersTheRewritingsFromTheDatabase() throws Exception {
		// This load must run before the answering call, which reads the same univ_answers
		// database.
		OntologyRewriter.main(new String[] { "-eabox", "-o", ONTOLOGY, "-aboxname", "univ_answers" });
		File answers = ProgramRuns.tmp("answers.txt");
		OntologyRewriter.main(new String[] { "-a", "linear", "-o", ONTOLOGY, "-q", ProgramRuns.RES + "univ-queries.txt", "-aboxname",
				"univ_answers", "-apath", answers.getPath() });
		// Query 2 has no answers, so only its header line appears.
		assertEquals(List.of("### Query 0 Q(?X) :- r(?X, ?Y)", "dan", "### Query 1 Q(?X) :- Person(?X)", "ann", "bob", "carl",
				"### Query 2 Q(?X) :- Visitor(?X)"), Files.readAllLines(answers.toPath()));
	}
}

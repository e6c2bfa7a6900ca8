package logic.core;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import logic.program.OntologyRulesReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SQLDealerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static logic.core.Rule query(FTerm... body) {
		logic.core.Rule q = new logic.core.Rule(List.of(body));
		q.addToHead(new FTerm("Q", List.of(new Variable("?X"))));
		return q;
	}

	private static FTerm atom(String p, String... vs) {
		return new FTerm(p, List.of(vs).stream().map(Variable::new).toList());
	}

	@Test
	public void answersRewritingsOverExistingTables() throws Exception {
		OntologyRulesReader r = new OntologyRulesReader();
		r.setExportingAbox(true);
		r.load("src/test/resources/univ.owl", "univ_query");
		File answers = tmp.newFile();
		SQLDealer sql = new SQLDealer("univ_query");
		sql.setAnswersPath(answers.getPath());
		sql.query(List.of(query(atom("takes", "?X", "?Y"), atom("Course", "?Y")), query(atom("GradStudent", "?X")),
				query(atom("Student", "?X"))));
		sql.query(List.of(query(atom("Student", "?X"))));
		assertEquals(List.of("ann", "carl"), Files.readAllLines(answers.toPath()));
	}

}

/*
 * Runs the rewriter's command-line entry with the hermit and jfact algorithms, and the Hermit
 * dealer directly, against one ontology and query file. Each run writes its answers to a file in a
 * per-test temporary folder. That file is read back into individuals by query number and compared
 * with one fixed expectation, so all three paths must agree.
 */
package logic.program;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReasonerAnswersTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final String ONTOLOGY = ProgramRuns.RES + "univ.owl", QUERIES = ProgramRuns.RES + "reasoner-queries.txt";
	/**
	 * Keys are the query numbers as they appear in the file's headers; map and set equality ignore
	 * order, so the TreeMap result can equal these immutable maps.
	 */
	private static final Map<String, Set<String>> EXPECTED = Map.of("0", Set.of("ann", "bob", "carl"), "1", Set.of("carl"),
			"2", Set.of("bob"));

	private Map<String, Set<String>> answers(String algorithm) throws Exception {
		File a = new File(tmp.getRoot(), "answers.txt");
		OntologyRewriter.main(new String[] { "-a", algorithm, "-o", ONTOLOGY, "-q", QUERIES, "-apath", a.getPath() });
		return answers(a);
	}

	// The answered individuals by query number, from the answers file.
	private Map<String, Set<String>> answers(File a) throws Exception {
		Map<String, Set<String>> res = new TreeMap<>();
		String q = null;
		// A header such as "### Query 1" opens group "1"; any other line is an answer to the last
		// header seen, so an answer line before the first header finds no group.
		for (String l : Files.readAllLines(a.toPath()))
			if (l.startsWith("### Query "))
				res.computeIfAbsent(q = l.split(" ")[2], k -> new TreeSet<>());
			else
				res.get(q).add(l.trim().replaceAll("<.*#|>", ""));
		return res;
	}

	@Test
	public void hermitAnswersWithInferences() throws Exception {
		assertEquals(EXPECTED, answers("hermit"));
	}

	@Test
	public void jfactAgreesWithHermit() throws Exception {
		assertEquals(EXPECTED, answers("jfact"));
	}

	@Test
	public void hermitAnswersACollectionOfQueries() throws Exception {
		HermitOntologyDealer d = new HermitOntologyDealer();
		// The ontology must be loaded and the answers path set before answer runs.
		d.load(ONTOLOGY);
		File a = new File(tmp.getRoot(), "answers.txt");
		d.setAnswersPath(a.getPath());
		d.answer(d.parseQueries(QUERIES));
		assertEquals(EXPECTED, answers(a));
	}
}

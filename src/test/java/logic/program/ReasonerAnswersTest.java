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

	private static final Map<String, Set<String>> EXPECTED = Map.of("0", Set.of("ann", "bob", "carl"), "1", Set.of("carl"),
			"2", Set.of("bob"));

	// The answered individuals by query number, from the answers file.
	private Map<String, Set<String>> answers(String algorithm) throws Exception {
		File a = new File(tmp.getRoot(), "answers.txt");
		OntologyRewriter.main(new String[] { "-a", algorithm, "-o", "src/test/resources/univ.owl", "-q",
				"src/test/resources/reasoner-queries.txt", "-apath", a.getPath() });
		Map<String, Set<String>> res = new TreeMap<>();
		String q = null;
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
}

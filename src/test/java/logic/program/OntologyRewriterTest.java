package logic.program;

import static org.junit.Assert.assertTrue;

import com.yucasolutions.utils.collections.ListUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class OntologyRewriterTest {

	// The rewritings a run writes, read back with the variable names dropped.
	private static List<String> rewritings(String... options) throws Exception {
		String out = File.createTempFile("rewritings", ".txt").getPath();
		List<String> args = new ArrayList<>(Arrays.asList(options));
		args.addAll(Arrays.asList("-o", "src/test/resources/univ.owl", "-q", "src/test/resources/univ-queries.txt",
				"-qrewritings", out));
		OntologyRewriter.main(args.toArray(new String[] {}));
		return ListUtils.transform(new RapidOntologyDealer().parseQueries(out), r -> r.toString().replaceAll("\\?\\w+", "?"));
	}

	@Test
	public void rapid() throws Exception {
		List<String> rw = rewritings("-a", "rapid");
		assertTrue(rw.toString(), rw.containsAll(Arrays.asList("Q(?) :- A(?)", "Q(?) :- Student(?)",
				"Q(?) :- GradStudent(?)", "Q(?) :- Professor(?)", "Q(?) :- takes(?, ?)")));
		rw = rewritings("-a", "rapid", "-qi", "1");
		assertTrue(rw.toString(), rw.contains("Q(?) :- Student(?)") && !rw.contains("Q(?) :- A(?)"));
	}

	// The Graal dealer keeps the query's own atom in each body and leaves the head empty.
	@Test
	public void graal() throws Exception {
		List<String> rw = rewritings("-a", "graal");
		assertTrue(rw.toString(), rw.containsAll(Arrays.asList(":- A(?), Q(?)", ":- Q(?), Student(?)",
				":- GradStudent(?), Q(?)", ":- Professor(?), Q(?)", ":- Q(?), takes(?, ?)")));
	}

}

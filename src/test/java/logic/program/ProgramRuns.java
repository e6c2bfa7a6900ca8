package logic.program;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import logic.core.Rule;

/**
 * Runs the program as from the command line and reads what it writes.
 */
class ProgramRuns {
	static final String RES = "src/test/resources/";

	static File tmp(String name) throws IOException {
		File dir = Files.createTempDirectory("runs").toFile();
		dir.deleteOnExit();
		return new File(dir, name);
	}

	/**
	 * The rewritings that a run with these options writes.
	 */
	static List<Rule> rewrite(String... args) throws IOException {
		String out = tmp("rw.txt").getPath();
		List<String> all = new ArrayList<>(List.of(args));
		all.addAll(List.of("-qrewritings", out));
		OntologyRewriter.main(all.toArray(new String[0]));
		return new OntologyDealer().parseQueries(out);
	}

	/**
	 * The bodies of the rules as their literals' symbols, variables left out.
	 */
	static Set<String> bodies(List<Rule> rules) {
		return rules.stream().map(r -> r.getBody().stream().map(t -> (t.isPositive() ? "" : "not ") + t.getSymbol())
				.sorted().collect(Collectors.joining(","))).collect(Collectors.toCollection(TreeSet::new));
	}
}

package logic.program;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import logic.core.Rule;
import logic.core.SQLDealer;

import org.junit.Test;

public class OntologyRulesReaderTest {

	@Test
	public void readsRulesWithOneAtomHeads() {
		OntologyRulesReader r = new OntologyRulesReader();
		r.setOneAtomHeadRule(true);
		r.load("src/test/resources/univ.owl", null);
		List<String> rules = new ArrayList<>();
		r.getRules().forEach(x -> rules.add(x.toString()));
		assertTrue(rules.toString(), rules.containsAll(List.of("Student(?X) :- GradStudent(?X)", ":- Professor(?X), Student(?X)",
				"Student(?X) :- takes(?X, ?Y)", "_aux1(?X, ?Y1) :- A(?X)", "r(?X, ?Y1) :- _aux1(?X, ?Y1)", "B(?Y1) :- _aux1(?X, ?Y1)")));
		assertEquals(8, rules.size());
		assertEquals(10, r.getConcepts().size());
	}

	@Test
	public void exportsAboxTables() throws Exception {
		OntologyRulesReader r = new OntologyRulesReader();
		r.setExportingAbox(true);
		r.load("src/test/resources/univ.owl", "univ_export");
		try (Connection c = SQLDealer.connect("univ_export"); Statement st = c.createStatement()) {
			ResultSet rs = st.executeQuery("SELECT c0, c1 FROM takes");
			assertTrue(rs.next());
			assertEquals("carl c1", rs.getString(1) + " " + rs.getString(2));
			rs = st.executeQuery("SELECT c0 FROM GradStudent");
			assertTrue(rs.next());
			assertEquals("ann", rs.getString(1));
			rs = st.executeQuery("SELECT COUNT(*) FROM information_schema.tables WHERE table_schema = 'univ_export'");
			rs.next();
			assertEquals(5, rs.getInt(1));
		}
	}

}

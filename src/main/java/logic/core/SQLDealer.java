/*
 * Answers each rewritten query with one SQL SELECT over the ABox tables and collects each result
 * tuple as a tab-joined string in a sorted set, so a tuple found by several rewritings counts
 * once. The public query opens one connection, lists the tables, and passes only rules that are
 * positive, have a body, and have a table for every body predicate to the private query, which
 * builds and runs the SELECT. Answers are counted on standard output and appended to the answers
 * file when one is set.
 */
package logic.core;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Answers rewritings over the ABox database: a table C(c0) per class and R(c0, c1) per object
 * property. The server is set by db.url, db.user and db.password (system properties), else
 * DB_URL, DB_USER and DB_PASSWORD (environment).
 */
public class SQLDealer {

	/**
	 * Database (catalog) name; connect treats null as no database selected.
	 */
	private String db;
	private String answersPath;

	public SQLDealer(String db) {
		this.db = db;
	}

	/**
	 * A system property wins over the environment variable, which wins over the default.
	 */
	private static String setting(String property, String variable, String value) {
		return System.getProperty(property, System.getenv().getOrDefault(variable, value));
	}

	/**
	 * A connection to the server, on database db unless it is null.
	 */
	public static Connection connect(String db) throws SQLException {
		Connection c = DriverManager.getConnection(setting("db.url", "DB_URL", "jdbc:mariadb://localhost:3306/"),
				setting("db.user", "DB_USER", "rewriter"), setting("db.password", "DB_PASSWORD", "rewriter"));
		if (db != null)
			c.setCatalog(db);
		return c;
	}

	/**
	 * Backticks inside the name are doubled, so a`b becomes `a``b`.
	 */
	public static String quote(String name) {
		return "`" + name.replace("`", "``") + "`";
	}

	/**
	 * "data/my-abox.owl" gives "my_abox"; a name like ".x" keeps its dot because only an extension
	 * after the first character is cut, and the dot then becomes "_".
	 */
	public static String getDBName(String path) {
		String name = new File(path).getName();
		if (name.lastIndexOf('.') > 0)
			name = name.substring(0, name.lastIndexOf('.'));
		return name.replaceAll("[^A-Za-z0-9_]", "_");
	}

	public void setAnswersPath(String answersPath) {
		this.answersPath = answersPath;
	}

	/**
	 * An SQLException is printed and ends the loop, but answers found before it are still counted
	 * and written. The answers file is opened in append mode.
	 */
	public void query(Collection<Rule> rewritings) {
		Set<String> answers = new TreeSet<>();
		try (Connection c = connect(db)) {
			Set<String> tables = new HashSet<>();
			try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery("SHOW TABLES")) {
				while (rs.next())
					tables.add(rs.getString(1));
			}
			for (Rule r : rewritings)
				if (r.isPositive() && !r.getBody().isEmpty() && r.getBody().stream().allMatch(a -> tables.contains(a.getSymbol())))
					query(c, r, answers);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		System.out.println("[" + answers.size() + "] Answers");
		if (answersPath != null)
			try (PrintWriter out = new PrintWriter(new FileWriter(answersPath, true))) {
				answers.forEach(out::println);
			} catch (IOException e) {
				e.printStackTrace();
			}
	}

	// Adds the tuples of the head's terms over the body's tables joined on shared variables.
	private void query(Connection c, Rule r, Set<String> answers) throws SQLException {
		// Maps each variable to the first column it occurs in; its later occurrences become
		// equality conditions. For r(?X, ?Y), A(?Y): ?X is t0.c0, ?Y is t0.c1, and t1.c0 = t0.c1
		// joins the tables.
		Map<Term, String> columns = new LinkedHashMap<>();
		List<String> where = new ArrayList<>(), from = new ArrayList<>(), values = new ArrayList<>();
		for (FTerm a : r.getBody()) {
			String t = "t" + from.size();
			from.add(quote(a.getSymbol()) + " " + t);
			List<Term> ts = a.getSubTerms();
			for (int i = 0; i < ts.size(); i++) {
				Term v = ts.get(i);
				String col = t + ".c" + i;
				// Constants become "?" parameters, and values keeps them in the same order as the
				// marks.
				if (!(v instanceof Variable)) {
					where.add(col + " = ?");
					values.add(v.toString());
				}
				else if (columns.containsKey(v))
					where.add(col + " = " + columns.get(v));
				else
					columns.put(v, col);
			}
		}
		// Only the first head atom's terms are answered; a constraint has no head and selects the
		// constant 1, so any match yields one empty tuple.
		List<Term> head = r.getHead().isEmpty() ? List.of() : r.getHead().first().getSubTerms();
		List<String> select = new ArrayList<>();
		for (Term t : head)
			if (t instanceof Variable) {
				// A head variable that never occurs in the body has no column, so the rule gives
				// no answers.
				if (!columns.containsKey(t))
					return;
				select.add(columns.get(t));
			}
		String sql = "SELECT DISTINCT " + (select.isEmpty() ? "1" : String.join(", ", select)) + " FROM "
				+ String.join(", ", from) + (where.isEmpty() ? "" : " WHERE " + String.join(" AND ", where));
		try (PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < values.size(); i++)
				ps.setString(i + 1, values.get(i));
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// Constants of the head are answered as they are.
					List<String> tuple = new ArrayList<>();
					// col walks the selected columns in head order, matching the select list; head
					// constants take no column.
					int col = 1;
					for (Term t : head)
						tuple.add(t instanceof Variable ? rs.getString(col++) : t.toString());
					answers.add(String.join("\t", tuple));
				}
			}
		}
	}

}

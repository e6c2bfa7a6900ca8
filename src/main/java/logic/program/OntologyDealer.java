package logic.program;

import com.yucasolutions.utils.collections.ListUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

import logic.core.Rule;
import logic.program.reasoners.ContainmentChecker;
import logic.program.reasoners.CsaturationPieceUCQRewriter;

/**
 * The linear rewriter: the UCQ of each query by piece rewriting steps over the ontology's Horn
 * rules, pruned by containment. Subclasses change the rewriting step alone.
 */
public class OntologyDealer extends IOntologyRewriter {

	private List<Rule> queries;
	private List<Rule> rewritings;
	private String aboxName;
	private String answersPath;

	public OntologyDealer() {
	}

	public OntologyDealer(String path) {
		load(path);
	}

	@Override
	public void load(String path, String aboxname) {
		this.aboxName = aboxname;
		this.reader = new OntologyRulesReader();
		this.reader.setOneAtomHeadRule(true);
		this.reader.load(path, null);
		// Modifiable, so that addQueryRules can add to it.
		setRules(new ArrayList<>(reader.getRules()));
	}

	@Override
	public void loadQueries(String qpath) {
		queries = parseQueries(qpath);
		System.out.println("[" + queries.size() + "] Queries");
		getRewritingListeners().addRoots(queries);
	}

	@Override
	public void answer() {
		answerFrom(0, queries);
	}

	@Override
	public void answer(int queryIndex) {
		answerFrom(queryIndex, Arrays.asList(queries.get(queryIndex)));
	}

	/**
	 * Rewrites each query, numbered from first, and answers its rewritings over the ABox when one
	 * is named, under a header in the answers file.
	 */
	private void answerFrom(int first, List<Rule> q) {
		if (answersPath != null)
			new File(answersPath).delete();
		rewritings = new ArrayList<>();
		for (int i = 0; i < q.size(); i++) {
			List<Rule> rw = rewrite(q.get(i));
			if (answersPath != null)
				writeQueryHeader(answersPath, first + i, q.get(i));
			answerOverAbox(aboxName, answersPath, rw);
			rewritings.addAll(rw);
		}
	}

	@Override
	public void answer(Collection<Rule> q) {
		rewritings = new ArrayList<>();
		for (Rule r : q)
			rewritings.addAll(rewrite(r));
	}

	/**
	 * The UCQ of the query over the Horn rules, in definite form.
	 */
	protected List<Rule> rewrite(Rule query) {
		List<Rule> horn = ListUtils.transform(ListUtils.allthat(getRules(), Rule::isHornRule), Rule::toQueryRule);
		CsaturationPieceUCQRewriter rw = new CsaturationPieceUCQRewriter();
		ContainmentChecker checker = new ContainmentChecker();
		checker.getListeners().addListener(getRewritingListeners());
		Context c = new Context();
		TreeSet<Rule> ucq = new TreeSet<>(), news = new TreeSet<>();
		news.add(query);
		while (!news.isEmpty()) {
			checker.addRules(ucq, news, c);
			TreeSet<Rule> next = new TreeSet<>();
			for (Rule q : news)
				for (Rule r : horn)
					next.addAll(rw.rewrite(r, q, c));
			news = next;
		}
		System.out.println("[" + ucq.size() + "] Rewritings of " + query);
		return new ArrayList<>(ucq);
	}

	@Override
	public void linkConstraints(String cpath) {
	}

	@Override
	public List<Rule> getRewritings() {
		return rewritings;
	}

	@Override
	public void setAnswersPath(String path) {
		this.answersPath = path;
	}

}

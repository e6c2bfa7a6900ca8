package logic.program;

import com.yucasolutions.utils.collections.ListUtils;

import edu.ntua.isci.common.lp.Clause;
import edu.ntua.isci.common.lp.Rewriter;

import java.util.List;

import logic.core.Rule;

/**
 * Rewrites each query with the Rapid engine over the positive rules of the ontology that have a
 * head; loading and answering are those of OntologyDealer.
 */
public class RapidOntologyDealer extends OntologyDealer {

	@Override
	protected List<Rule> rewrite(Rule query) {
		List<Clause> rules = ListUtils.transform(ListUtils.allthat(getRules(), x -> x.isPositive() && !x.isConstraint()),
				GraalOntologyDealer::toClause);
		return ListUtils.transform(Rewriter.rewrite(GraalOntologyDealer.toClause(query), rules), GraalOntologyDealer::toRule);
	}
}

package logic.program;

import java.util.List;

import logic.core.Rule;
import logic.program.reasoners.StatusInfo;

/**
 * A CompletoRuleOntologyDealer that hands the inner rewriter's rewritings of the constraints to
 * the saturation as cover queries.
 */
public class CompletoRulePlusOntologyDealer extends CompletoRuleOntologyDealer {

	public CompletoRulePlusOntologyDealer(String rw) {
		super(rw);
	}

	@Override
	protected List<Rule> rewriteConstraints(List<Rule> constraints) {
		getRewriter().answer(constraints);
		List<Rule> cover = withoutAnswer(getRewriter().getRewritings());
		// The saturation may queue its results again, cover queries included.
		cover.forEach(x -> x.setTag(StatusInfo.toExpand()));
		setCoverQueries(cover);
		return super.rewriteConstraints(constraints);
	}
}

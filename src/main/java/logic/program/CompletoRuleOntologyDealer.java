package logic.program;

import com.yucasolutions.utils.collections.ListUtils;

import java.util.ArrayList;
import java.util.List;

import logic.core.Rule;
import logic.program.reasoners.CsaturationPieceUCQRewriter;

/**
 * A CompletoOntologyDealer whose constraints are rewritten by CsaturationPieceUCQRewriter over
 * all the ontology's rules: Horn rules rewrite the constraints, rules with negation are saturated
 * against them.
 */
public class CompletoRuleOntologyDealer extends CompletoOntologyDealer {

	public CompletoRuleOntologyDealer(String rw) {
		super(rw);
	}

	@Override
	protected List<Rule> rewriteConstraints(List<Rule> constraints) {
		List<Rule> all = new ArrayList<>(getRules());
		all.addAll(withoutAnswer(constraints));
		CsaturationPieceUCQRewriter rw = new CsaturationPieceUCQRewriter(all, new ArrayList<Rule>());
		rw.setCoverQueries(getCoverQueries());
		rw.getProgressListeners().addListener(getProgressListeners());
		rw.getRewritingListeners().addListener(getRewritingListeners());
		Context c = new Context();
		rw.build(c);
		rw.execute(c);
		return rw.getUCQ();
	}

	protected static List<Rule> withoutAnswer(List<Rule> constraints) {
		return ListUtils.transform(constraints, x -> {
			Rule r = x.clone();
			r.clean("_answer");
			return r;
		});
	}
}

package logic.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Labels each rule by its clause shape: CQ (no positive literal), Horn (one) or other.
 */
public class RulesLabeling {

	public List<String> label(Collection<Rule> rules) {
		List<String> res = new ArrayList<>();
		for (Rule r : rules)
			res.add(r.isCQ() ? "CQ" : r.isHornRule() ? "Horn" : "other");
		return res;
	}
}

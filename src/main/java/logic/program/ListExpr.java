/*
 * Runs its statements in insertion order: build passes the context to each in turn, and execute
 * runs each, ignores their results and returns the list itself.
 */
package logic.program;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The statements of a rules file.
 */
public class ListExpr implements ExprAction, Iterable<ExprAction> {
	private final List<ExprAction> list = new ArrayList<>();

	public void add(ExprAction e) {
		list.add(e);
	}

	@Override
	public void build(Context c) {
		for (ExprAction e : list)
			e.build(c);
	}

	@Override
	public Object execute(Context c) {
		for (ExprAction e : list)
			e.execute(c);
		return this;
	}

	@Override
	public Iterator<ExprAction> iterator() {
		return list.iterator();
	}
}

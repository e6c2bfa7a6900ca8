/*
 * Variables compare, hash and print by name alone, so frozen status and tag never affect equality.
 */
package logic.core;

/**
 * A variable named with a leading "?". A frozen variable unifies only with itself, as a constant.
 */
public class Variable extends Term {
	private final String name;
	private boolean frozen;

	public Variable(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getCleanName() {
		return name.startsWith("?") ? name.substring(1) : name;
	}

	public VariableStatusTag getRuleMark() {
		return (VariableStatusTag) getTag();
	}

	public boolean isFrozen() {
		return frozen;
	}

	public void setFrozen(boolean frozen) {
		this.frozen = frozen;
	}

	/**
	 * Resolves the chain, then applies s inside a bound function term; a variable result, bound or
	 * not, is cloned, so the result shares no variable object with s.
	 */
	@Override
	public Term apply(Substitution s) {
		Term t = s.get(this);
		return t instanceof FTerm ? t.apply(s) : t.clone();
	}

	@Override
	public Variable clone() {
		Variable v = new Variable(name);
		v.frozen = frozen;
		return v;
	}

	@Override
	public String toString() {
		return name;
	}
}

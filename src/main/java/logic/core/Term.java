package logic.core;

/**
 * A variable or a function term. Terms are ordered by their text.
 */
public abstract class Term implements Comparable<Term> {
	private Object tag;

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	/**
	 * Returns a new copy with the substitution applied.
	 */
	public abstract Term apply(Substitution s);

	@Override
	public abstract Term clone();

	@Override
	public int compareTo(Term o) {
		return toString().compareTo(o.toString());
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Term && toString().equals(o.toString());
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}
}

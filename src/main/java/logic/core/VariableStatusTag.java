package logic.core;

/**
 * Marks a variable as frontier (it occurs in the head and the body of its rule) or as a separator
 * of a piece.
 */
public class VariableStatusTag {
	private final boolean frontier;
	private boolean separator;

	public VariableStatusTag(boolean frontier) {
		this.frontier = frontier;
	}

	public static VariableStatusTag SeparatorVar() {
		VariableStatusTag t = new VariableStatusTag(false);
		t.separator = true;
		return t;
	}

	public boolean isFrontier() {
		return frontier;
	}

	public boolean isSeparator() {
		return separator;
	}

	public void setSeparator(boolean separator) {
		this.separator = separator;
	}

	@Override
	public String toString() {
		return (frontier ? "[F]" : "") + (separator ? "[S]" : "");
	}
}

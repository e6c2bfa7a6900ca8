package logic.program;

public interface ExprAction {
	/**
	 * Called before execute, with the same context.
	 */
	public void build(Context c);

	/**
	 * Executes the instantiations of the functors if any. Performs any 
	 * other action required, except for the execution of the list and the 
	 * prints of the queries, if any.
	 */
	public Object execute(Context c);
}

/*
 * The two statuses that StatusInfo wraps in a rule's tag.
 */
package logic.program.reasoners;

public enum RWSTATUS {
	TO_EXPAND, SUBSUMED
}

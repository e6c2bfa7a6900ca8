package logic.program.reasoners;

/**
 * The rewriting status kept in a rule's tag.
 */
public class StatusInfo {
	private final RWSTATUS status;

	private StatusInfo(RWSTATUS status) {
		this.status = status;
	}

	public static StatusInfo toExpand() {
		return new StatusInfo(RWSTATUS.TO_EXPAND);
	}

	public static StatusInfo subsumed() {
		return new StatusInfo(RWSTATUS.SUBSUMED);
	}

	public RWSTATUS getStatus() {
		return status;
	}
}

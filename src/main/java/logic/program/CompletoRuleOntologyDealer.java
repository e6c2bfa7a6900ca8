package logic.program;

public class CompletoRuleOntologyDealer extends CompletoOntologyDealer {

	public CompletoRuleOntologyDealer(String rw) {
		super(rw);
	}
}

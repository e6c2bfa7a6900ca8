package logic.program;

public class CompletoRulePlusOntologyDealer extends CompletoOntologyDealer {

	public CompletoRulePlusOntologyDealer(String rw) {
		super(rw);
	}
}

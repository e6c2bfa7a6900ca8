/*
 * Small commands that each push one setting into a DLGPDealer when setParameter is called: a named
 * prefix with its IRI, a base, a top symbol, or the unique name assumption. Callers can hold a mix
 * of them as the abstract type and apply each to the same dealer in turn.
 */
package logic.program;

public abstract class DLGPParameter {
	
	public abstract void setParameter(DLGPDealer dealer);
	
	public static class PrefixParameter extends DLGPParameter {
		private String name;
		private String iri;

		public PrefixParameter(String name, String iri) {
			this.name = name;
			this.iri = iri;
		}

		@Override
		public void setParameter(DLGPDealer dealer) {
			dealer.addPrefix(name, iri);
		}
	}

	public static class BaseParameter extends DLGPParameter {
		private String base;

		public BaseParameter(String base) {
			this.base = base;
		}

		@Override
		public void setParameter(DLGPDealer dealer) {
			dealer.setBase(base);
		}
	}

	public static class TopParameter extends DLGPParameter {
		private String top;

		public TopParameter(String top) {
			this.top = top;
		}

		@Override
		public void setParameter(DLGPDealer dealer) {
			dealer.setTop(top);
		}

	}

	/**
	 * Carries no value: applying it always switches the assumption on and never off.
	 */
	public static class UNAParameter extends DLGPParameter {

		@Override
		public void setParameter(DLGPDealer dealer) {
			dealer.setUniqueNameAssumption(true);
		}

	}
}

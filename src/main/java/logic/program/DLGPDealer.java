package logic.program;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The settings that DLGPParameters apply: prefixes, base, top predicate and the unique name
 * assumption.
 */
public class DLGPDealer {
	private final Map<String, String> prefixes = new LinkedHashMap<>();
	private String base;
	private String top;
	private boolean uniqueNameAssumption;

	public void addPrefix(String name, String iri) {
		prefixes.put(name, iri);
	}

	public void setBase(String base) {
		this.base = base;
	}

	public void setTop(String top) {
		this.top = top;
	}

	public void setUniqueNameAssumption(boolean una) {
		this.uniqueNameAssumption = una;
	}
}

/*
 * A hash key for literals by predicate: two keys are equal only when symbol and arity both match,
 * so p/1 and p/2 differ.
 */
package logic.program.reasoners;

import java.util.Objects;

/**
 * A predicate: symbol and arity.
 */
public class PieceKey {
	private final String symbol;
	private final int arity;

	public PieceKey(String symbol, int arity) {
		this.symbol = symbol;
		this.arity = arity;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof PieceKey && ((PieceKey) o).symbol.equals(symbol) && ((PieceKey) o).arity == arity;
	}

	@Override
	public int hashCode() {
		return Objects.hash(symbol, arity);
	}
}

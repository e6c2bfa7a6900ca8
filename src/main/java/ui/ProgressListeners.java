package ui;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Logs progress at FINE and forwards it to the chained listeners.
 */
public class ProgressListeners {
	private final Logger logger;
	private final List<ProgressListeners> chained = new ArrayList<>();

	public ProgressListeners(String name) {
		logger = Logger.getLogger(name);
	}

	public void addListener(ProgressListeners l) {
		chained.add(l);
	}

	public void updateProgress(Progress p) {
		logger.fine(() -> String.valueOf(p));
		chained.forEach(l -> l.updateProgress(p));
	}
}

package logic.program;

import org.semanticweb.owlapi.reasoner.OWLReasonerFactory;

import uk.ac.manchester.cs.jfact.JFactFactory;

/**
 * Answers the queries as HermitOntologyDealer does, with the JFact reasoner.
 */
public class JFactOntologyDealer extends HermitOntologyDealer {

	@Override
	protected OWLReasonerFactory getReasonerFactory() {
		return new JFactFactory();
	}
}

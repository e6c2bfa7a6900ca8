/*
 * Runs the program from the command line. args4j fills the annotated setters from the arguments,
 * and `run` then carries out a single job. In ABox export mode it loads the ontology with an
 * `OntologyRulesReader` that writes the assertions out. Otherwise it builds the back end named by
 * `-a` and passes it the ontology, constraints and output paths. It then either exports negated
 * concepts as queries or loads, answers and optionally exports the rewritings.
 */
package logic.program;

import java.io.FileNotFoundException;

import logic.core.SQLDealer;

import org.kohsuke.args4j.CmdLineException;
import org.kohsuke.args4j.CmdLineParser;
import org.kohsuke.args4j.Option;

public class OntologyRewriter {

	IOntologyRewriter rewriter;

	/**
	 * @param args
	 *            the command line arguments
	 */
	public static void main( String [] args ) {
		OntologyRewriter d = new OntologyRewriter();
		
		// The parser reads the `@Option` annotations on the setters of `d`, so parsing writes
		// straight into this instance's fields.
		CmdLineParser parser = new CmdLineParser(d);
		
		try {
			parser.parseArgument(args);
			d.run();
		} catch (CmdLineException e) {
			// A bad argument prints the message and the usage and returns normally. Any other
			// failure prints a trace and exits with status 1.
			System.err.println(e.getMessage());
			parser.printUsage(System.err);
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
		
	}

	private void run()  {

		// When `-nconcepts` is set, `-a` and `-erewriter` are ignored and a CompletoOntologyDealer
		// without an external rewriter is always used.
		if (!tryingNegatedConcepts) {
			switch (algorithm) {
			case "rapid":
				rewriter = new RapidOntologyDealer();
				break;
			case "jfact":
				rewriter = new JFactOntologyDealer();
				break;
			case "hermit":
				rewriter = new HermitOntologyDealer();
				break;
			case "graal":
				rewriter = new GraalOntologyDealer();
				break;
			case "completo":
				rewriter = new CompletoOntologyDealer(erewriter);
				break;
			case "completor":
				rewriter = new CompletoRuleOntologyDealer(erewriter);
				break;
			case "completor+":
				rewriter = new CompletoRulePlusOntologyDealer(erewriter);
				break;
			case "linear":
				rewriter = new OntologyDealer(ontologyPath);
				break;
			// This branch also covers the default empty `algorithm`, so omitting `-a` selects
			// COMPLETO with whatever `-erewriter` holds.
			default:
				rewriter = new CompletoOntologyDealer(erewriter);
			}

		}
		else
			rewriter = new CompletoOntologyDealer();

		// In export mode the chosen rewriter is never loaded. Only the reader runs, so no queries
		// are parsed or answered.
		if( exportAbox ) {
			OntologyRulesReader r = new OntologyRulesReader();
			r.setExportingAbox(true);
			r.setGeneratingScript(generatingDBscript);
			if (aboxName == null) {
				// Without `-aboxname`, the database name is derived from the ontology path.
				aboxName = SQLDealer.getDBName(ontologyPath);
			}
			r.load(ontologyPath, aboxName);
		}
		else {
			// `load` must come first because the later calls use the loaded ontology. Null
			// constraint and answer paths are passed through unchanged to the rewriter.
			rewriter.load(ontologyPath, aboxName);
			rewriter.linkConstraints(constraintsPath);
			rewriter.setAnswersPath(answersPath);
			rewriter.setQueryAnswersPath(queryAnswersPath);
			if (tryingNegatedConcepts) {
				// The cast holds because the flag also made `run` choose CompletoOntologyDealer
				// above.
				CompletoOntologyDealer co = (CompletoOntologyDealer) rewriter;
				co.exportNegatedConceptsAsQueries(queriesPath);
			}
			else {
				rewriter.loadQueries(queriesPath);

				// The default of -1 answers every query, and any index of 0 or more answers only
				// that query.
				if( queryIndex >= 0)
					rewriter.answer(queryIndex);
				else
					rewriter.answer();

				// Rewritings are exported only after answering, so the file reflects what `answer`
				// left in `getRewritings()`.
				if (queryAnswersPath != null) {
					try {
						rewriter.exportRewritings(queryAnswersPath);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		}

	}


	private String ontologyPath;
	private String queriesPath;
	private boolean exportAbox;
	/**
	 * Starts empty so that the switch in `run` falls to its default branch when `-a` is not given.
	 */
	private String algorithm = "";
	/**
	 * Negative means no single query was requested.
	 */
	private int queryIndex = -1;
	private String constraintsPath;
	private boolean tryingNegatedConcepts;
	private String aboxName;
	private boolean generatingDBscript;
	private String answersPath;
	private String queryAnswersPath;
	private String erewriter;

	/**
	 * @return the ontologyPath
	 */
	public String getOntologyPath() {
		return ontologyPath;
	}
	/**
	 * @param ontologyPath the ontologyPath to set
	 */
	@Option(name = "-o", usage="The path of the ontology file")
	public void setOntologyPath(String ontologyPath) {
		this.ontologyPath = ontologyPath;
	}
	/**
	 * @return the queriesPath
	 */
	public String getQueriesPath() {
		return queriesPath;
	}
	/**
	 * @param queriesPath the queriesPath to set
	 */
	@Option(name = "-q", usage="The path of file with the queries")
	public void setQueriesPath(String queriesPath) {
		this.queriesPath = queriesPath;
	}
	/**
	 * @return the exportAbox
	 */
	public boolean isExportAbox() {
		return exportAbox;
	}
	/**
	 * @param exportAbox the exportAbox to set
	 */
	@Option(name="-eabox", depends="-o", usage="Exports Abox inside ontology to SQL")
	public void setExportAbox(boolean exportAbox) {
		this.exportAbox = exportAbox;
	}

	/**
	 * @return the algorithm
	 */
	public String getAlgorithm() {
		return algorithm;
	}

	/**
	 * @param algorithm the algorithm to set
	 */
	@Option(name = "-a", usage="Algorithm used for rewriting (rapid)")
	public void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}

	/**
	 * @return the queryIndex
	 */
	public int getQueryIndex() {
		return queryIndex;
	}

	/**
	 * @param qi
	 *            the queryIndex to set
	 */
	@Option(name = "-qi", usage = "The index of the query to be rewritten.")
	public void setQueryIndex( int qi ) {
		this.queryIndex = qi;
	}

	/**
	 * @return the constraintsPath
	 */
	public String getConstraintsPath() {
		return constraintsPath;
	}
	/**
	 * @param constraintsPath the constraintsPath to set
	 */
	@Option(name = "-c", usage = "The path of the constraints queries")
	public void setConstraintsPath(String constraintsPath) {
		this.constraintsPath = constraintsPath;
	}

	/**
	 * @return the tryingNegatedConcepts
	 */
	public boolean isTryingNegatedConcepts() {
		return tryingNegatedConcepts;
	}

	/**
	 * @param tryingNegatedConcepts
	 *            the tryingNegatedConcepts to set
	 */
	@Option(name = "-nconcepts", usage = "Writes negated concepts to the queries file", depends = { "-q" })
	public void setTryingNegatedConcepts( boolean tryingNegatedConcepts ) {
		this.tryingNegatedConcepts = tryingNegatedConcepts;
	}

	/**
	 * @return the aboxName
	 */
	public String getAboxName() {
		return aboxName;
	}

	/**
	 * @param aboxName the aboxName to set
	 */
	@Option(name = "-aboxname", usage="The name of tha mysql DB containing the Abox assertions")
	public void setAboxName(String aboxName) {
		this.aboxName = aboxName;
	}

	/**
	 * @return the generatingDBscript
	 */
	public boolean isGeneratingDBscript() {
		return generatingDBscript;
	}

	/**
	 * @param generateSciptDB the generatingDBscript to set
	 */
	@Option(name="-dbscript", depends = {"-eabox"}, usage="generates a script with the SQL commands to reproduce the assertions DB")
	public void setGeneratingDBscript(boolean generateSciptDB) {
		this.generatingDBscript = generateSciptDB;
	}

	/**
	 * @return the answersPath
	 */
	public String getAnswersPath() {
		return answersPath;
	}

	/**
	 * @param answersPath the answersPath to set
	 */
	@Option(name = "-apath", depends = { "-q" }, forbids = {"-eabox","-nconcepts"}, usage = "File path to output the answers of the queries.")
	public void setAnswersPath(String answersPath) {
		this.answersPath = answersPath;
	}

	/**
	 * @return the queryAnswersPath
	 */
	public String getQueryAnswersPath() {
		return queryAnswersPath;
	}

	/**
	 * @param queryAnswersPath the queryAnswersPath to set
	 */
	@Option(name = "-qrewritings", depends = { "-q" }, forbids = {"-eabox","-nconcepts"}, usage = "File path to output the rewritings of the queries.")
	public void setQueryAnswersPath(String queryAnswersPath) {
		this.queryAnswersPath = queryAnswersPath;
	}

	/**
	 * @return the erewriter
	 */
	public String getErewriter() {
		return erewriter;
	}

	/**
	 * @param erewriter the erewriter to set
	 */
	@Option(name = "-erewriter", depends = { "-q", "-a" }, forbids = {"-eabox","-nconcepts"}, usage = "External Rewriter for COMPLETO.")
	public void setErewriter(String erewriter) {
		this.erewriter = erewriter;
	}

}

/*
 * Rewrites a query tree by expanding free-text chunks with synonyms found by a linguistic pipe.
 * Each non-phrase UserQueryChunk is run through the pipe. The resulting tokens are walked, and the
 * tokens covered by a "synonym" annotation are grouped into an Or. The Or's first branch is the
 * original text, and each other branch is a synonym form that attachSynonym passes back through
 * the same pipe and createSynonymNode turns into exact, normalized-only chunks. Text processing is
 * bracketed by newDocument and endDocument on the pipe given at construction.
 */
package com.dalvaza.gwt.bconsole.search.processors.synonyms;

import com.dalvaza.gwt.bconsole.search.utils.MOTUtils;
import com.dalvaza.lang.Language;
import com.dalvaza.mot.core.MOTPipe;
import com.dalvaza.mot.v10.AnnotatedToken;
import com.dalvaza.mot.v10.Annotation;
import com.dalvaza.search.query.QueryProcessingException;
import com.dalvaza.search.query.node.And;
import com.dalvaza.search.query.node.Node;
import com.dalvaza.search.query.node.NodeVisitor;
import com.dalvaza.search.query.node.Or;
import com.dalvaza.search.query.node.TextNode;
import com.dalvaza.search.query.node.UserQueryChunk;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class SynonymSetter extends NodeVisitor {

	private static final Logger logger = Logger.getLogger(SynonymSetter.class);
	
	private final MOTPipe motPipe;
	/**
	 * Divisor for synonym chunk weights; -1 is the sentinel that leaves synonym chunks with the
	 * default weight of TextProcessingOptions.
	 */
	private final double weight;
	
	public SynonymSetter(MOTPipe motPipe) throws QueryProcessingException {
		this(motPipe, -1d);
	}
	
	public SynonymSetter(MOTPipe motPipe, double weight) throws QueryProcessingException {
		if (motPipe == null)
			throw new QueryProcessingException("MOTPipe can not be null");
		this.motPipe = motPipe;
		this.weight = weight;
	}
	
	@Override
	public Node visit(UserQueryChunk node) throws QueryProcessingException {
		// Phrase chunks are returned untouched, so they never gain synonym alternatives.
		if (node.getOptions() != null && node.getOptions().isPhrase)// do not process phrase nodes
			return node;
		
		Node res = null;
		And and = null;
		List<Annotation> matchedSynonyms = null;
		// Tokens left in the current synonym span: -1 when no span is open, above 0 while the
		// span's leading tokens are gathered, 0 on its last token.
		int nbTokens = -1;
		boolean hasSynonym = false;
		// Opens a fresh document on the shared pipe; endDocument closes it on both return paths
		// below.
		motPipe.newDocument();
		AnnotatedToken[] tokens = motPipe.process(node.value, Language.code(node.getLang()));
		MOTUtils.trace(logger, tokens);
		boolean quoted = false;
		for (int i = 0; i < tokens.length; i++) {
			AnnotatedToken tok = tokens[i];
			if (tok.kind == 16) {
				// Span delimiter: nothing to do but toggle no-synonyms mode
				quoted = !quoted;
			} else {
				if (tok.kind == 512 || tok.kind == 128 || tok.kind == 256) {
					String token = null;
					for (int j = 0; j < tok.annotations.length; j++) {
						Annotation ann = tok.annotations[j];
						// Synonyms are ignored between span delimiters, but a NORMALIZE form is
						// still taken, so quoted tokens keep their normalized text.
						if (!quoted && ann.tag.equals("synonym")) {
							// Only the first synonym annotation of a span sets its length, while
							// later ones on the span's tokens are still collected; a synonym
							// covering 2 tokens gives nbTokens 1 on its first token.
							if (nbTokens == -1)
								nbTokens = ann.nbTokens - 1;
							if (matchedSynonyms == null)
								matchedSynonyms = new ArrayList<Annotation>();
							matchedSynonyms.add(ann);
							hasSynonym = true;
						}
						if (ann.tag.equals("NORMALIZE")) {
							token = ann.displayForm;
						}
					}
					// Without a NORMALIZE annotation the raw token text is used.
					if (token == null) {
						token = tok.token;
					}
					if (res == null) {
						res = new And();
					}
					
					// Inside a span but not on its last token: the token joins the pending And
					// that becomes the Or's first branch.
					if (nbTokens > 0) {
						if (and == null)
							and = new And();
						and.addChild(new UserQueryChunk(token, node.getOptions()));
					} else if (nbTokens == 0) {
						Or or = new Or();
						
						if (and != null) {
							and.addChild(new UserQueryChunk(token, node.getOptions()));
							or.addChild(and);
						} else {
							or.addChild(new UserQueryChunk(token, node.getOptions()));
						}
						
						for (Annotation matchedSynonym : matchedSynonyms) {
							attachSynonym(matchedSynonym.displayForm, node.getLang(), or);
						}
						
						((And) res).addChild(or);
						// Closing the span lets the next synonym annotation open a new one, and
						// the -1 also stops the countdown below.
						nbTokens = -1;
						and = null;
						matchedSynonyms = null;
					} else {
						((And)res).addChild(new UserQueryChunk(token, node.getOptions()));
					}
				}
				// The countdown also runs for tokens of kinds outside the three handled above, so
				// they count toward a span's length though they add no chunk.
				if (nbTokens > 0) nbTokens--;
			}
		}
		// The rebuilt tree is returned only when a synonym matched; otherwise the original chunk
		// is kept, so tokenization alone never reshapes the query.
		if (res != null && hasSynonym) {
			motPipe.endDocument();
			return res;
		}
		motPipe.endDocument();
		return node;
	}

	private void attachSynonym(String synonym, String lang, Or or) {
		// The synonym text is tokenized inside the document opened by visit, using the chunk's
		// language.
		AnnotatedToken[] synonymTokens = motPipe.process(synonym, Language.code(lang));
		if (synonymTokens.length > 0) {
			And sAnd = null;
			// A multi-token synonym becomes an And of its words; a single token goes straight into
			// the Or.
			if (synonymTokens.length > 1) {
				sAnd = new And();
			}
			for (int k = 0; k < synonymTokens.length; k++) {
				if (synonymTokens[k].kind == 512 || synonymTokens[k].kind == 256 || synonymTokens[k].kind == 128) {
					UserQueryChunk synonymNode = createSynonymNode(synonymTokens[k].token);
					if (sAnd != null) {
						sAnd.addChild(synonymNode);
					} else {
						// only one single token does not need
						// And
						or.addChild(synonymNode);
					}
				}
			}
			// The And is added only if a token qualified; several tokens with one qualifying still
			// give a one-child And.
			if (sAnd != null && sAnd.getContentSize() > 0) {
				or.addChild(sAnd);
			}
		}
	}
	
	/*
	 * Create an UserQueryChunk with predefined options
	 */
	private UserQueryChunk createSynonymNode(String displayForm) {
		TextNode.TextProcessingOptions synonymsOpts = new TextNode.TextProcessingOptions();
		synonymsOpts.matchingMode = TextNode.TextProcessingOptions.MatchingMode.NORMALIZED_ONLY;
		synonymsOpts.setExact();
		if (weight != -1d)
			synonymsOpts.weight = 1d / weight;
		return new UserQueryChunk(displayForm, synonymsOpts);
	}
}

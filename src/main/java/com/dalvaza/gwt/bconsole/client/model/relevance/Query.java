package com.dalvaza.gwt.bconsole.client.model.relevance;

/**
 * A query expression of a Business Console set and how a user query must match it.
 */
public class Query {

	/**
	 * EXACT: the whole user query is the expression. PARTIAL: the user query contains it.
	 */
	public enum MatchingMode { EXACT, PARTIAL }

	private String expr;
	private MatchingMode matchingMode = MatchingMode.EXACT;

	public String getExpr() {
		return expr;
	}

	public void setExpr(String expr) {
		this.expr = expr;
	}

	public MatchingMode getMatchingMode() {
		return matchingMode;
	}

	public void setMatchingMode(MatchingMode matchingMode) {
		this.matchingMode = matchingMode;
	}
}

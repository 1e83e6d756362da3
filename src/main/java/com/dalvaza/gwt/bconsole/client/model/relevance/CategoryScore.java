package com.dalvaza.gwt.bconsole.client.model.relevance;

/**
 * The score of a category path: -1 negative boost, 1 positive boost, 2 top hit.
 */
public class CategoryScore {

	private String path;
	private int score;

	public CategoryScore() {
	}

	public CategoryScore(String path, int score) {
		this.path = path;
		this.score = score;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}
}

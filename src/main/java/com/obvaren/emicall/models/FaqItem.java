package com.obvaren.emicall.models;

/**
 * One question of the help screen's FAQ with its answer.
 */
public class FaqItem {

	/**
	 * Both fields stay null until their setters are called.
	 */
	private String question;
	private String answer;

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}
}

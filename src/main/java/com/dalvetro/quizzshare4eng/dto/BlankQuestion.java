package com.dalvetro.quizzshare4eng.dto;

/**
 * A fill-in question. result holds the expected answer and userAnswer what was entered. Only
 * userAnswer changes after construction.
 */
public class BlankQuestion {
    private String question, result, description;
    // Empty until answered, so review of a question left unanswered at time up shows no answer.
    private String userAnswer = "";

    public BlankQuestion(String question, String result, String description) {
        this.question = question;
        this.result = result;
        this.description = description;
    }

    public String getQuestion() {
        return question;
    }

    public String getResult() {
        return result;
    }

    public String getDescription() {
        return description;
    }

    public String getUserAnswer() {
        return userAnswer;
    }

    public void setUserAnswer(String userAnswer) {
        this.userAnswer = userAnswer;
    }
}

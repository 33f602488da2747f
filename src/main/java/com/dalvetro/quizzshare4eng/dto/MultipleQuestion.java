/*
 * Holds one multiple-choice question: its text, four answer labels, the correct answer in result,
 * an explanation in description, and the user's choice. Everything but userAnswer is set only by
 * the constructor and has no setter, so a question's content is fixed once built. userAnswer is
 * the one mutable field, written as the user picks a choice.
 */
package com.dalvetro.quizzshare4eng.dto;

public class MultipleQuestion {
    /**
     * In the test data result is the answer text itself; for example, result "a" matches answer1
     * "a".
     */
    private String question, answer1, answer2, answer3, answer4, result, description;
    // Empty until answered, so review of a question left unanswered at time up shows no choice.
    private String userAnswer = "";

    public MultipleQuestion(String question, String answer1, String answer2, String answer3, String answer4, String result, String description) {
        this.question = question;
        this.answer1 = answer1;
        this.answer2 = answer2;
        this.answer3 = answer3;
        this.answer4 = answer4;
        this.result = result;
        this.description = description;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer1() {
        return answer1;
    }

    public String getAnswer2() {
        return answer2;
    }

    public String getAnswer3() {
        return answer3;
    }

    public String getAnswer4() {
        return answer4;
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

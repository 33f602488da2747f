/*
 * A multiple-choice question for the listening quiz that also carries the file name of a picture
 * shown with it; the text, answers, result and user answer come from MultipleQuestion.
 */
package com.dalvetro.quizzshare4eng.dto;

public class MultipleListeningQuestion extends MultipleQuestion {
    // The picture's file name, appended to Constant.IMG_LINK.
    private String img;

    public MultipleListeningQuestion(String question, String answer1, String answer2, String answer3, String answer4, String result, String description, String img) {
        super(question, answer1, answer2, answer3, answer4, result, description);
        this.img = img;
    }

    public String getImg() {
        return img;
    }
}

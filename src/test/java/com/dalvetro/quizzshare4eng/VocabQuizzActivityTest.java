package com.dalvetro.quizzshare4eng;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import org.junit.Test;

public class VocabQuizzActivityTest extends WithQuizzServer {

    static void type(VocabQuizzActivity activity, String answer) {
        ((EditText) activity.findViewById(R.id.answerET)).setText(answer);
        tap(activity, R.id.submitBtn);
    }

    @Test
    public void typedAnswersAreScoredTrimmedAndCaseSensitive() {
        VocabQuizzActivity activity = open(VocabQuizzActivity.class, 7, 0);
        assertEquals("1. Yesterday I ___ (go) to the cinema.", text(activity, R.id.questionTV));
        type(activity, " went ");
        type(activity, "Written");
        type(activity, "ate");

        assertEquals("Correct 2/3 Question.", message(dialog()).trim());

        press(dialog(), BUTTON_POSITIVE);
        assertEquals("Correct!", text(activity, R.id.resultTV));
        assertEquals("went", text(activity, R.id.answerET));
        assertEquals("Answer: went . go - went - gone", text(activity, R.id.submitBtn));
        assertFalse(activity.findViewById(R.id.submitBtn).isClickable());
        tap(activity, R.id.nextTV);
        assertEquals("Incorrect!", text(activity, R.id.resultTV));
        assertEquals("Written", text(activity, R.id.answerET));
    }
}

/*
 * Tests the reading screen on quiz 3, which has four questions. Before submitting, resultTV
 * numbers the current question. The answers given score three of four. In review each question is
 * labelled as Q n, and the script view shows the passage.
 */
package com.dalvetro.quizzshare4eng;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

public class MultipleReadingQuizzActivityTest extends WithQuizzServer {

    @Test
    public void answeringScoresAndReviewShowsTheScript() {
        MultipleReadingQuizzActivity activity = open(MultipleReadingQuizzActivity.class, 3, 0);
        assertEquals("Question 1", text(activity, R.id.resultTV));
        // The answers answer2, answer1, answer2, answer3 score 3 of 4, and question 2 is the wrong
        // one.
        tap(activity, R.id.answer2Btn);
        assertEquals("Question 2", text(activity, R.id.resultTV));
        tap(activity, R.id.answer1Btn);
        tap(activity, R.id.answer2Btn);
        tap(activity, R.id.answer3Btn);

        assertEquals("Correct 3/4 Question.", message(dialog()).trim());
        // More than three questions always set the interstitial flag.
        assertTrue(MultipleQuizzActivityTest.flagged(activity));

        press(dialog(), BUTTON_POSITIVE);
        assertEquals("Q 1: Correct!", text(activity, R.id.resultTV));
        tap(activity, R.id.nextTV);
        assertEquals("Q 2: Incorrect!", text(activity, R.id.resultTV));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewScriptTV).getVisibility());
        // The script replaces questionTV with the passage, which starts with the question number.
        tap(activity, R.id.viewScriptTV);
        assertTrue(text(activity, R.id.questionTV).startsWith("2. Dear Tom, I moved to Paris"));
    }
}

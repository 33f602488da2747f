/*
 * Robolectric tests of the plain multiple-choice screen against the quiz server. They cover
 * scoring and the ad flag, review colours and navigation, and the timer. They also cover reporting
 * a question, sharing, leaving the screen, and quizzes that are empty, unreachable or malformed.
 * Each quiz is opened by id, with a time in seconds where 0 means untimed. Results are read from
 * views, from the latest dialog and from toasts.
 */
package com.dalvetro.quizzshare4eng;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;

import com.dalvetro.quizzshare4eng.common.Constant;

import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MultipleQuizzActivityTest extends WithQuizzServer {

    /**
     * Review gives answer buttons ColorDrawable backgrounds, which this cast requires.
     */
    static int color(MultipleQuizzActivity activity, int id) {
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }

    /**
     * Reads the interstitial flag that QuizzMenuActivity shows the ad for and then clears.
     */
    static boolean flagged(Context context) {
        return context.getSharedPreferences(Constant.PREFERENCE_NAME, Context.MODE_PRIVATE)
                .getBoolean(Constant.INTERSTITIAL_ADS_PREFERENCE, false);
    }

    /** Opens quiz 1 and answers each question with the given button. */
    static MultipleQuizzActivity answered(int... buttons) {
        MultipleQuizzActivity activity = open(MultipleQuizzActivity.class, 1, 0);
        for (int button : buttons) tap(activity, button);
        return activity;
    }

    @Test
    public void answeringEveryQuestionScoresIt() {
        MultipleQuizzActivity activity = open(MultipleQuizzActivity.class, 1, 0);
        assertEquals("1. She ___ to school every day.", text(activity, R.id.questionTV));

        // In quiz 1, the answers answer2, answer1, answer1 give two right out of three.
        for (int button : new int[]{R.id.answer2Btn, R.id.answer1Btn, R.id.answer1Btn}) tap(activity, button);

        assertEquals("Correct 2/3 Question.", message(dialog()).trim());
        // Submitting sets the flag, so the next visit to the quiz menu shows the interstitial.
        assertTrue(flagged(activity));
    }

    @Test
    public void reviewMarksTheChoiceAndTheRightAnswer() {
        MultipleQuizzActivity activity = answered(R.id.answer2Btn, R.id.answer1Btn, R.id.answer1Btn);
        press(dialog(), BUTTON_POSITIVE);

        // In review, multi marks the user's choice, vocab marks the right answer when the choice
        // was wrong, and notRelatedAnser marks the other buttons.
        int neutral = activity.getColor(R.color.notRelatedAnser);
        assertEquals("Correct!", text(activity, R.id.resultTV));
        assertEquals(activity.getColor(R.color.multi), color(activity, R.id.answer2Btn));
        assertEquals(neutral, color(activity, R.id.answer1Btn));
        // On the first question the back label is hidden, and during review the answer buttons
        // cannot be clicked.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.backTV).getVisibility());
        assertFalse(activity.findViewById(R.id.answer1Btn).isClickable());

        tap(activity, R.id.nextTV);
        assertEquals("2. They ___ football when it started to rain.", text(activity, R.id.questionTV));
        assertEquals("Incorrect!", text(activity, R.id.resultTV));
        assertEquals(activity.getColor(R.color.multi), color(activity, R.id.answer1Btn));
        assertEquals(activity.getColor(R.color.vocab), color(activity, R.id.answer3Btn));
        assertEquals(neutral, color(activity, R.id.answer2Btn));

        tap(activity, R.id.nextTV);
        // The last of the three questions hides the next label; two back taps then return to
        // question 1.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.nextTV).getVisibility());
        tap(activity, R.id.backTV);
        tap(activity, R.id.backTV);
        assertEquals("Correct!", text(activity, R.id.resultTV));
    }

    @Test
    public void timeUpShowsTheClockSubmitsAndReviewsTheUnanswered() {
        // 3725 s is 1 h 02 min 05 s, so after one second the clock shows 01:02:0 followed by a
        // digit.
        MultipleQuizzActivity activity = open(MultipleQuizzActivity.class, 2, 3725);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(text(activity, R.id.timeTV), text(activity, R.id.timeTV).matches("01:02:0\\d"));

        // Only the first question is answered before time runs out, so the other two are submitted
        // blank and the score is 1/3.
        tap(activity, R.id.answer3Btn);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3725));

        assertEquals("Time up!", text(activity, R.id.timeTV));
        assertEquals("Correct 1/3 Question.", message(dialog()).trim());
        press(dialog(), BUTTON_POSITIVE);
        tap(activity, R.id.nextTV);
        // An unanswered question reviews as incorrect: answer1, the right answer here, shows
        // vocab, and answer2 stays neutral.
        assertEquals("Incorrect!", text(activity, R.id.resultTV));
        assertEquals(activity.getColor(R.color.vocab), color(activity, R.id.answer1Btn));
        assertEquals(activity.getColor(R.color.notRelatedAnser), color(activity, R.id.answer2Btn));
    }

    @Test
    public void reportSubmitMakesTheServerRecordTheQuestion() throws Exception {
        MultipleQuizzActivity activity = answered(R.id.answer1Btn);
        // The click handler is called with a null View, and the negative button sends the report.
        activity.report(null);
        press(dialog(), BUTTON_NEGATIVE);

        // Quiz 1, question 1 is recorded on the server as the line quizz1question1.
        assertTrue(Files.readAllLines(reports).contains("quizz1question1"));
    }

    @Test
    public void shareAppOffersTheStoreLinkAndEntersReview() {
        // Three answer1 taps submit quiz 1. The neutral button shares and then enters review at
        // question 1, which answer1 gets wrong.
        MultipleQuizzActivity activity = answered(R.id.answer1Btn, R.id.answer1Btn, R.id.answer1Btn);
        press(dialog(), BUTTON_NEUTRAL);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Constant.SHARE_TITLE, share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(Constant.PLAY_STORE_URL));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.resultTV).getVisibility());
        assertEquals("Incorrect!", text(activity, R.id.resultTV));
    }

    @Test
    public void exitBackKeyAndCloseOpenTheQuizzMenu() {
        MultipleQuizzActivity activity = open(MultipleQuizzActivity.class, 1, 0);
        // Exit, the back key, and the negative button of the result dialog each start the quiz
        // menu.
        tap(activity, R.id.exitTV);
        assertEquals(QuizzMenuActivity.class.getName(), nextScreen(activity));
        activity.onBackPressed();
        assertEquals(QuizzMenuActivity.class.getName(), nextScreen(activity));

        for (int button : new int[]{R.id.answer1Btn, R.id.answer1Btn, R.id.answer1Btn}) tap(activity, button);
        press(dialog(), BUTTON_NEGATIVE);
        assertEquals(QuizzMenuActivity.class.getName(), nextScreen(activity));
    }

    @Test
    public void anEmptyQuizzWarnsWithBackAndUpdateApp() {
        // Quiz 9 has no questions. Its warning's positive button returns to the quiz menu, and the
        // negative button opens this package's store page.
        MultipleQuizzActivity activity = open(MultipleQuizzActivity.class, 9, 0);
        assertEquals("Editing the content, please comeback later.", message(dialog()));
        press(dialog(), BUTTON_POSITIVE);
        assertEquals(QuizzMenuActivity.class.getName(), nextScreen(activity));
        // Coming back to the screen, with no question shown, a tap on an answer does nothing.
        tap(activity, R.id.answer1Btn);

        // The answer tap above raised no dialog, so the warning is still the latest one.
        press(dialog(), BUTTON_NEGATIVE);
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.dalvetro.quizzshare4eng", market.getDataString());
    }

    @Test
    public void anUnreachableServerWarnsToo() throws Exception {
        // With the server stopped, makeServiceCall returns null, which gives the toast and then
        // the empty-quiz warning; the finally block restarts the server for the later tests.
        server.stop(0);
        try {
            open(MultipleQuizzActivity.class, 1, 0);
            assertEquals("Couldn't get json from server. Check LogCat for possible errors!", ShadowToast.getTextOfLatestToast());
            assertEquals("Editing the content, please comeback later.", message(dialog()));
        } finally {
            startServer();
        }
    }

    @Test
    public void aMalformedQuestionKeepsTheOnesBeforeIt() throws Exception {
        // The second question of quiz 90 has no answers, so parsing stops there with a toast and
        // the quiz runs with only the first question, scoring 1/1.
        Files.write(data.resolve("questions/90.json"), ("[{\"question\": \"Q1\", \"answer1\": \"a\", \"answer2\": \"b\", \"answer3\": \"c\","
                + " \"answer4\": \"d\", \"result\": \"a\", \"description\": \"\"}, {\"question\": \"Q2\"}]").getBytes());
        MultipleQuizzActivity activity = open(MultipleQuizzActivity.class, 90, 0);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Json parsing error"));

        tap(activity, R.id.answer1Btn);
        assertEquals("Correct 1/1 Question.", message(dialog()).trim());
    }
}

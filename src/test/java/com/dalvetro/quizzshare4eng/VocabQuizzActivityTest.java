/*
 * Drives the typed-answer quiz screen against the server started by WithQuizzServer. One test
 * answers quiz 7 with three typed strings, then checks the score dialog and the per-question
 * review. The other test opens timed quiz 8 with its background loads held back. It recreates the
 * screen while the questions load and again after they load, then checks that the 45-second
 * countdown produces exactly one dialog titled "Result".
 */
package com.dalvetro.quizzshare4eng;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.dalvetro.quizzshare4eng.common.Constant;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class VocabQuizzActivityTest extends WithQuizzServer {

    /**
     * Fills the answer box and taps submit. Because tap idles the main looper, everything the
     * click posts has run before the next call.
     */
    static void type(VocabQuizzActivity activity, String answer) {
        ((EditText) activity.findViewById(R.id.answerET)).setText(answer);
        tap(activity, R.id.submitBtn);
    }

    @Test
    public void typedAnswersAreScoredTrimmedAndCaseSensitive() {
        VocabQuizzActivity activity = open(VocabQuizzActivity.class, 7, 0);
        assertEquals("1. Yesterday I ___ (go) to the cinema.", text(activity, R.id.questionTV));
        // According to the 2/3 score asserted below, two of these three answers count: the padded
        // " went " is accepted for question 1, and "Written" is later shown as incorrect.
        type(activity, " went ");
        type(activity, "Written");
        type(activity, "ate");

        assertEquals("Correct 2/3 Question.", message(dialog()).trim());

        // Confirming the dialog opens the review of question 1. The review shows the result, the
        // stored answer already trimmed to "went", and the submit button reused as an unclickable
        // answer line.
        press(dialog(), BUTTON_POSITIVE);
        assertEquals("Correct!", text(activity, R.id.resultTV));
        assertEquals("went", text(activity, R.id.answerET));
        assertEquals("Answer: went . go - went - gone", text(activity, R.id.submitBtn));
        assertFalse(activity.findViewById(R.id.submitBtn).isClickable());
        // nextTV moves the review on to question 2.
        tap(activity, R.id.nextTV);
        assertEquals("Incorrect!", text(activity, R.id.resultTV));
        assertEquals("Written", text(activity, R.id.answerET));
    }

    /**
     * Runs the queued background work in the order it was added, then clears the list so a later
     * call does not run it again. It then idles the main looper so each task's posted result
     * reaches its screen.
     */
    static void runLoads(List<Runnable> loads) {
        for (Runnable load : loads) load.run();
        loads.clear();
        idle();
    }

    @Test
    public void turningTheScreenWhileOrAfterATimedQuizzLoadsLeavesOnlyTheNewScreenRunning() {
        List<Runnable> loads = new ArrayList<>();
        // Replaces the run-at-once executor set in WithQuizzServer's @Before. Tasks are only
        // queued here, so the screen can be recreated while its load is still pending.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VocabQuizzActivity.class)
                .putExtra(Constant.QUIZZ_EXTRA, 8L).putExtra(Constant.QUIZZ_TIME_EXTRA, 45L);
        ActivityController<VocabQuizzActivity> screen = Robolectric.buildActivity(VocabQuizzActivity.class, intent).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        // Turned while the questions load, and again once the countdown runs.
        screen.recreate();
        // Recreating the screen must close the first screen's loading dialog.
        assertFalse(loading.isShowing());
        runLoads(loads);
        screen.recreate();
        runLoads(loads);
        assertEquals("1. The opposite of hot is ___.", text(screen.get(), R.id.questionTV));

        // Only the last screen's countdown submits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        // Counts dialogs by title across every dialog shown in the test. A countdown still running
        // on an older screen would add a second "Result" dialog and make the count 2.
        long results = ShadowDialog.getShownDialogs().stream()
                .filter(dialog -> "Result".equals(String.valueOf(shadowOf(dialog).getTitle()))).count();
        assertEquals(1, results);
    }
}

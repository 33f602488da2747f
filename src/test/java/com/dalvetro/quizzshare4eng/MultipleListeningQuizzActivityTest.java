/*
 * Robolectric tests of the listening quiz screen against the local quiz server from
 * WithQuizzServer. The helpers open the first listening quiz through the real quiz menu. They
 * register its track with ShadowMediaPlayer so that it loads with a 20-second length, and they
 * advance the main looper to stand in for playback time. The tests cover playing the track and
 * showing the picture, and the seek rules before and after submitting. They also cover switching
 * between script and question, and the warnings shown when the picture or the track cannot load.
 */
package com.dalvetro.quizzshare4eng;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.dalvetro.quizzshare4eng.common.Constant;

import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

public class MultipleListeningQuizzActivityTest extends WithQuizzServer {
    /**
     * Track length in milliseconds given to ShadowMediaPlayer; the seek tests expect the position
     * to stop at this value.
     */
    static final int DURATION = 20000;

    /** Opens the first listening quiz as the quiz menu does, with its track registered first. */
    static MultipleListeningQuizzActivity openStation(boolean trackLoads) {
        Intent intent = QuizzMenuActivityTest.tapQuizz(QuizzMenuActivityTest.openMenu(Constant.QUIZZ_TYPE_MULTIPLE_LISTENING), 0);
        return openListening(intent, trackLoads);
    }

    /**
     * The media info is registered before the activity is built, keyed by MP3_LINK followed by the
     * mp3 extra. With trackLoads false no info exists for that source and the load fails.
     */
    static MultipleListeningQuizzActivity openListening(Intent intent, boolean trackLoads) {
        if (trackLoads) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Constant.MP3_LINK + intent.getStringExtra(Constant.QUIZZ_MP3_URL_EXTRA)),
                    new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        }
        MultipleListeningQuizzActivity activity = Robolectric.buildActivity(MultipleListeningQuizzActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    static void play(long millis) {
        // While the player is playing, advancing the paused main looper also moves the shadow
        // player's position. For example, play(1000) followed by next5s gives 6000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void next5s(MultipleListeningQuizzActivity activity) {
        // The click handler is called directly with a null View, so this relies on next5s not
        // using its argument.
        activity.next5s(null);
        idle();
    }

    static void answerAll(MultipleListeningQuizzActivity activity) {
        // Answers the three questions of the first listening quiz with a sequence the tests expect
        // to score 2 of 3.
        tap(activity, R.id.answer2Btn);
        tap(activity, R.id.answer2Btn);
        tap(activity, R.id.answer1Btn);
    }

    @Test
    public void theTrackPlaysEachQuestionShowsItsPictureAndReviewReplays() {
        MultipleListeningQuizzActivity activity = openStation(true);
        assertEquals("Start!!!", text(activity, R.id.pauseTV));
        tap(activity, R.id.pauseTV);
        assertTrue(activity.player.isPlaying());
        assertEquals("Play/Pause", text(activity, R.id.pauseTV));
        ImageView img = activity.findViewById(R.id.img);
        // The server's picture for the first question is expected to be red at its top-left pixel.
        assertEquals(Color.RED, ((BitmapDrawable) img.getDrawable()).getBitmap().getPixel(0, 0));

        // Plays three seconds first, so that the check after review can see the position reset to
        // under one second.
        play(3000);
        answerAll(activity);
        assertEquals("Correct 2/3 Question.", message(dialog()).trim());

        press(dialog(), BUTTON_POSITIVE);
        // Entering review restarts the track from the start and keeps it playing.
        assertTrue(activity.player.isPlaying());
        assertTrue(activity.player.getCurrentPosition() < 1000);
        assertEquals("Question 1: Correct!", text(activity, R.id.resultTV));
    }

    @Test
    public void beforeSubmitNext5sWorksOnlyMidTrackAndAFinishedTrackStaysFinished() {
        MultipleListeningQuizzActivity activity = openStation(true);
        // Before the track is started, next5s leaves the position at 0.
        next5s(activity);
        assertEquals(0, activity.player.getCurrentPosition());

        tap(activity, R.id.pauseTV);
        play(1000);
        next5s(activity);
        assertEquals(6000, activity.player.getCurrentPosition());

        // Playing the full length from 6000 ms runs past the end. The player stops at DURATION,
        // and a later tap on the label does not restart it.
        play(DURATION);
        assertFalse(activity.player.isPlaying());
        tap(activity, R.id.pauseTV);
        assertFalse(activity.player.isPlaying());
        next5s(activity);
        assertEquals(DURATION, activity.player.getCurrentPosition());
    }

    @Test
    public void afterSubmitSeekingAlwaysWorksAndClampsAtBothEnds() {
        MultipleListeningQuizzActivity activity = openStation(true);
        answerAll(activity);
        press(dialog(), BUTTON_POSITIVE);
        // Review had started the track, so this tap pauses it before the seek checks.
        tap(activity, R.id.pauseTV);
        assertFalse(activity.player.isPlaying());

        // Seeks are clamped at both ends. Back 5 s from 0 stays at 0. Five forward steps from 0
        // would reach 25000, but the position stops at 20000.
        tap(activity, R.id.back5sTV);
        assertEquals(0, activity.player.getCurrentPosition());
        next5s(activity);
        assertEquals(5000, activity.player.getCurrentPosition());
        for (int i = 0; i < 4; i++) next5s(activity);
        assertEquals(DURATION, activity.player.getCurrentPosition());
    }

    @Test
    public void scriptShowsTheDescriptionAndQuestionBringsThePictureBack() {
        MultipleListeningQuizzActivity activity = openStation(true);
        answerAll(activity);
        press(dialog(), BUTTON_POSITIVE);

        // The script puts the description into questionTV and hides the picture; the label changes
        // to Question for the way back.
        tap(activity, R.id.viewScriptTV);
        assertEquals("1. The train to Oxford leaves from platform four.", text(activity, R.id.questionTV));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.img).getVisibility());
        assertEquals("Question", text(activity, R.id.viewScriptTV));

        tap(activity, R.id.viewScriptTV);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.questionTV).getVisibility());
        assertEquals("Script", text(activity, R.id.viewScriptTV));
    }

    @Test
    public void aMissingPictureWarnsEvenWhileTheTrackIsStillLoading() throws Exception {
        // Quiz 91 is written into the server's data folder with one question whose picture is
        // missing.png.
        Files.write(data.resolve("questions/91.json"), ("[{\"question\": \"\", \"answer1\": \"a\", \"answer2\": \"b\", \"answer3\": \"c\","
                + " \"answer4\": \"d\", \"result\": \"a\", \"description\": \"\", \"img\": \"missing.png\"}]").getBytes());
        List<Runnable> tasks = new ArrayList<>();
        // Background tasks are collected rather than run, so the test controls their order.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        Intent intent = new Intent().putExtra(Constant.QUIZZ_EXTRA, 91L).putExtra(Constant.QUIZZ_MP3_URL_EXTRA, "station.mp3");
        openListening(intent, true);
        // Only the first queued task is run, then the looper is idled; task 1 is never run.
        tasks.get(0).run();
        idle();
        // The questions are in and the first one's picture is asked for; it fails before the track
        // has started loading.
        tasks.get(2).run();
        idle();
        assertTrue(message(dialog()).startsWith("Can't load the  image"));
    }

    @Test
    public void aTrackThatCannotLoadWarnsAndCloseOpensTheQuizzMenu() {
        // With no media info registered the track cannot load, which brings up the warning dialog.
        MultipleListeningQuizzActivity activity = openStation(false);
        assertTrue(message(dialog()).startsWith("Can't load the listening file"));
        press(dialog(), BUTTON_POSITIVE);
        // Unlike the no-network warning, closing this one returns to the quiz menu rather than the
        // type menu.
        assertEquals(QuizzMenuActivity.class.getName(), nextScreen(activity));
    }
}

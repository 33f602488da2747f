/*
 * Sets up a shared test base. Once per class, it copies the folder named by the quizz.data system
 * property into a temporary directory and serves that copy with QuizzServer, stopping the server
 * after the last test. Static helpers open a screen with quiz extras, click views, read view
 * texts, and read the latest alert dialog. Every helper that acts idles the main looper
 * afterwards, so posted work finishes before the next assertion.
 */
package com.dalvetro.quizzshare4eng;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dalvetro.quizzshare4eng.common.Constant;
import com.sun.net.httpserver.HttpServer;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.QuizzServer;

/**
 * Runs the quiz web service stand-in at Constant.HOST_NAME on a copy of its data, which a test
 * may add to, and runs the screens' AsyncTasks at once.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WithQuizzServer {
    /**
     * These are shared by every test in the class, so files a test adds under data stay there for
     * later tests. The reports file collects the keys that the report endpoint appends.
     */
    static Path data, reports;
    static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        data = Files.createTempDirectory("quizz-data");
        Path source = Paths.get(System.getProperty("quizz.data"));
        // Files.walk lists each directory before its contents, so a parent is created before any
        // file in it is copied. Try-with-resources closes the stream.
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path copy = data.resolve(source.relativize(file).toString());
                if (Files.isDirectory(file)) Files.createDirectories(copy);
                else Files.copy(file, copy);
            }
        }
        reports = data.resolve("reports.txt");
        server = QuizzServer.start(URI.create(Constant.HOST_NAME).getPort(), data, reports);
    }

    @AfterClass
    public static void stopServer() {
        // A delay of zero stops the server without waiting for open exchanges.
        server.stop(0);
    }

    @Before
    public void runTasksAtOnce() {
        // This runs before every test body, and a test may override the executor again, as the
        // timed-quiz test does.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The time argument goes in as QUIZZ_TIME_EXTRA. The idle after setup lets a load's posted
     * result reach the screen before the helper returns.
     */
    static <T extends Activity> T open(Class<T> screen, long quizzId, long time) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra(Constant.QUIZZ_EXTRA, quizzId).putExtra(Constant.QUIZZ_TIME_EXTRA, time);
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Assumes the latest dialog is an AlertDialog; any other kind makes this cast fail.
     */
    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String nextScreen(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }
}

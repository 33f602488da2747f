/*
 * Checks each of the four quiz screens when started with no active network. Each must show a
 * Warning dialog whose positive button opens the type menu. After that, the back key must open the
 * quiz menu. This test uses the plain Robolectric runner instead of WithQuizzServer.
 */
package com.dalvetro.quizzshare4eng;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NoNetworkTest {

    @Test
    public void everyQuizzScreenWarnsAndItsCloseOpensTheTypeMenu() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network info makes ConnectivityManager report no connection to every
        // screen built afterwards.
        shadowOf(cm).setActiveNetworkInfo(null);
        for (Class<? extends Activity> screen : java.util.Arrays.asList(MultipleQuizzActivity.class,
                MultipleReadingQuizzActivity.class, MultipleListeningQuizzActivity.class, VocabQuizzActivity.class)) {
            // Each screen is built without extras, and the warning comes up during setup.
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertEquals("Warning", shadowOf(dialog).getTitle().toString());

            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            // The screen's simple name is the assertion message, so a failure names the screen
            // that failed.
            assertEquals(screen.getSimpleName(), TypeMenuActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            // Coming back to the screen, the back key leaves for the quiz menu.
            activity.onBackPressed();
            assertEquals(screen.getSimpleName(), QuizzMenuActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}

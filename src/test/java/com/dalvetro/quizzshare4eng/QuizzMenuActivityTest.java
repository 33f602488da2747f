/*
 * Tests the quiz menu against the quiz server. openMenu saves a type and builds the menu. tapQuizz
 * clicks a row and returns the intent that was started, and the listening tests reuse both
 * helpers. The tests check that the ad flag is cleared, that the list shows the server's quizzes
 * for the type, and that each type opens its own screen with the right extras.
 */
package com.dalvetro.quizzshare4eng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;

import com.dalvetro.quizzshare4eng.common.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class QuizzMenuActivityTest extends WithQuizzServer {

    static ListView openMenu(String type) {
        prefs().edit().putString(Constant.TYPE_PREFERENCE, type).commit();
        // setup runs onCreate, which starts the load; idle then lets the fetch and onPostExecute
        // finish before the list is read.
        QuizzMenuActivity activity = Robolectric.buildActivity(QuizzMenuActivity.class).setup().get();
        idle();
        return activity.findViewById(R.id.quizzLV);
    }

    static Intent tapQuizz(ListView quizzLV, int position) {
        // With a null view the click still reaches the listener, and openQuizz uses only the
        // position.
        quizzLV.performItemClick(null, position, position);
        // The intent is read from the application shadow, so the caller needs no reference to the
        // activity.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Constant.PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    @Test
    public void listsTheSavedTypesQuizzesAndATapOpensItWithItsExtras() {
        prefs().edit().putBoolean(Constant.INTERSTITIAL_ADS_PREFERENCE, true).commit();
        ListView quizzLV = openMenu(Constant.QUIZZ_TYPE_MULTIPLE_LISTENING);
        // Reading with a default of true shows the flag was written as false, not merely missing.
        assertFalse(prefs().getBoolean(Constant.INTERSTITIAL_ADS_PREFERENCE, true));
        assertEquals(2, quizzLV.getCount());
        assertEquals("Shopping (timed)", quizzLV.getItemAtPosition(1));

        Intent intent = tapQuizz(quizzLV, 1);

        assertEquals(MultipleListeningQuizzActivity.class.getName(), intent.getComponent().getClassName());
        // The listening quiz at position 1 has id 6, a time of 90 seconds and mp3 shopping.mp3 on
        // the server.
        assertEquals(6, intent.getLongExtra(Constant.QUIZZ_EXTRA, 0));
        assertEquals(90, intent.getLongExtra(Constant.QUIZZ_TIME_EXTRA, 0));
        assertEquals("shopping.mp3", intent.getStringExtra(Constant.QUIZZ_MP3_URL_EXTRA));
    }

    @Test
    public void eachTypeOpensItsOwnScreen() {
        String[][] screens = {{Constant.QUIZZ_TYPE_MULTIPLE, MultipleQuizzActivity.class.getName()},
                {Constant.QUIZZ_TYPE_MULTIPLE_READING, MultipleReadingQuizzActivity.class.getName()},
                {Constant.QUIZZ_TYPE_BLANK, VocabQuizzActivity.class.getName()}};
        for (String[] screen : screens) {
            Intent intent = tapQuizz(openMenu(screen[0]), 0);
            assertEquals(screen[1], intent.getComponent().getClassName());
            // Only the listening screen is given the mp3 extra.
            assertNull(intent.getStringExtra(Constant.QUIZZ_MP3_URL_EXTRA));
        }
    }
}

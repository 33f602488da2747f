/*
 * Launches the type menu, checks that row 2 of its list reads "Listening", clicks that row, and
 * checks two results: the matching quiz type is saved in shared preferences under
 * Constant.TYPE_PREFERENCE, and QuizzMenuActivity is the next screen started.
 */
package com.dalvetro.quizzshare4eng;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.ListView;

import com.dalvetro.quizzshare4eng.common.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TypeMenuActivityTest {

    @Test
    public void choosingATypeSavesItAndOpensTheQuizzMenu() {
        TypeMenuActivity activity = Robolectric.buildActivity(TypeMenuActivity.class).setup().get();
        ListView typeLV = activity.findViewById(R.id.typeLV);
        assertEquals("Listening", typeLV.getItemAtPosition(2));

        // The row view is passed as null, so the list's item-click listener receives no view; the
        // position and the id are both 2.
        typeLV.performItemClick(null, 2, 2);

        assertEquals(Constant.QUIZZ_TYPE_MULTIPLE_LISTENING, activity.getSharedPreferences(Constant.PREFERENCE_NAME, Context.MODE_PRIVATE)
                .getString(Constant.TYPE_PREFERENCE, null));
        assertEquals(QuizzMenuActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * Lists the quizzes of the type saved in shared preferences, fetched from the quiz server, and
 * opens the matching quiz screen when one is tapped. onCreate reads the type and, if the
 * interstitial flag is set, shows the ad and clears the flag. It then wires the list click and
 * starts getQuizzes. That task shows a blocking progress dialog and parses the JSON into
 * quizzesJson and names off the main thread. Back on the main thread it dismisses the dialog and
 * binds names to the list. A row's position indexes both names and quizzesJson, so both must stay
 * in array order; openQuizz turns that row into an intent for one of four screens.
 */
package com.dalvetro.quizzshare4eng;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.dalvetro.quizzshare4eng.common.Constant;
import com.dalvetro.quizzshare4eng.utility.HttpHandler;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuizzMenuActivity extends AppCompatActivity {
    /**
     * Read once in onCreate; it is sent as the type query parameter and chooses the screen in
     * openQuizz.
     */
    String type;
    ListView quizzLV;
    private ProgressDialog pDialog;
    /**
     * Written on the background thread by getQuizzes and read by the item click, which can only
     * fire after onPostExecute has given the list an adapter.
     */
    JSONArray quizzesJson;
    // names.get(i) is the name of quizzesJson's object i.
    private List<String> names = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quizz_menu);
        SharedPreferences prefs = getApplicationContext().getSharedPreferences(Constant.PREFERENCE_NAME, MODE_PRIVATE);
        // Falls back to the plain multiple-choice type when the type menu has saved nothing.
        type = prefs.getString(Constant.TYPE_PREFERENCE, Constant.QUIZZ_TYPE_MULTIPLE);
        // The quiz screens set this flag when a quiz is submitted; the interstitial is shown once
        // for it.
        if (prefs.getBoolean(Constant.INTERSTITIAL_ADS_PREFERENCE, false)) {
            MobileAds.initialize(getApplicationContext(), Constant.ADS_APP_ID);
            InterstitialAd interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(Constant.ADS_INTERTSTITIAL_ID);
            interstitialAd.loadAd(new AdRequest.Builder().build());
            interstitialAd.show();
            // commit writes synchronously, so the flag already reads false for the next onCreate
            // and for tests that check it right away.
            prefs.edit().putBoolean(Constant.INTERSTITIAL_ADS_PREFERENCE, false).commit();
        }
        quizzLV = findViewById(R.id.quizzLV);
        quizzLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes quizzesJson directly; this holds because names was filled
                // from index 0 in array order and stops at the first failure.
                openQuizz(quizzesJson.optJSONObject(position));
            }
        });
        // Started only after the click listener is set; the list has no adapter and no rows until
        // onPostExecute runs.
        new getQuizzes().execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The load must not dismiss this dialog once the screen is gone, for example after the
        // device is rotated.
        if (pDialog != null) pDialog.dismiss();
    }

    /**
     * Any type other than the three checked, including the multiple-choice default, opens
     * MultipleQuizzActivity. optLong gives 0 for a missing id or time, so a quiz without a time
     * runs untimed. Example: for the listening type, a quiz with id 6, time 90 and mp3
     * shopping.mp3 gives extras 6, 90 and "shopping.mp3". Other screens get no mp3 extra, so
     * getStringExtra returns null for them.
     */
    private void openQuizz(JSONObject quizz) {
        Class<?> screen = MultipleQuizzActivity.class;
        if (type.equals(Constant.QUIZZ_TYPE_MULTIPLE_READING)) {
            screen = MultipleReadingQuizzActivity.class;
        } else if (type.equals(Constant.QUIZZ_TYPE_MULTIPLE_LISTENING)) {
            screen = MultipleListeningQuizzActivity.class;
        } else if (type.equals(Constant.QUIZZ_TYPE_BLANK)) {
            screen = VocabQuizzActivity.class;
        }
        Intent intent = new Intent(QuizzMenuActivity.this, screen);
        intent.putExtra(Constant.QUIZZ_EXTRA, quizz.optLong("id"));
        // The time is in seconds; 0 runs the quiz without a timer.
        intent.putExtra(Constant.QUIZZ_TIME_EXTRA, quizz.optLong("time"));
        if (screen == MultipleListeningQuizzActivity.class) {
            intent.putExtra(Constant.QUIZZ_MP3_URL_EXTRA, quizz.optString("mp3"));
        }
        startActivity(intent);
    }

    /**
     * Async task class to get the saved type's quizzes by making HTTP call
     */
    private class getQuizzes extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new dialog is made for each load and kept in the field so that onDestroy can
            // dismiss it as well.
            pDialog = new ProgressDialog(QuizzMenuActivity.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            HttpHandler sh = new HttpHandler();
            // The request is GET_QUIZZES_URL followed by ?type= with the saved type and
            // &categoryId= with CATEGORY_ID.
            String jsonStr = sh.makeServiceCall(Constant.GET_QUIZZES_URL + "?type=" + type + "&categoryId=" + Constant.CATEGORY_ID);
            Log.e("Error", "Response from url: " + jsonStr);
            // makeServiceCall returns null when the request fails or the server answers with an
            // error status; that takes the else branch and leaves names empty.
            if (jsonStr != null) {
                try {
                    // A quiz without a name stops the loop; the ones before it stay listed.
                    quizzesJson = new JSONArray(jsonStr);
                    for (int i = 0; i < quizzesJson.length(); i++) {
                        names.add(quizzesJson.getJSONObject(i).getString("name"));
                    }
                } catch (final JSONException e) {
                    Log.e("Error", "Json parsing error: " + e.getMessage());
                    // Toasts must be shown on the main thread, so the message is posted there from
                    // the worker.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    "Json parsing error: " + e.getMessage(),
                                    Toast.LENGTH_LONG)
                                    .show();
                        }
                    });
                }
            } else {
                Log.e("Error", "Couldn't get json from server.");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                "Couldn't get json from server. Check LogCat for possible errors!",
                                Toast.LENGTH_LONG)
                                .show();
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The isShowing check keeps this from dismissing a dialog that onDestroy has already
            // closed.
            if (pDialog.isShowing())
                pDialog.dismiss();
            // Bound even when the load failed, so the list shows empty rows rather than staying
            // without an adapter.
            quizzLV.setAdapter(new ArrayAdapter<>(QuizzMenuActivity.this, android.R.layout.simple_list_item_1, names));
        }
    }
}

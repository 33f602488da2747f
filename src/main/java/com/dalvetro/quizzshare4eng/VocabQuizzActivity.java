/*
 * Runs a fill-in-the-blank quiz, with an optional time limit, that is downloaded from a server.
 * After a connectivity check, a background task parses the quiz's JSON array into a list of
 * BlankQuestion objects. When loading ends, the first question is shown and, if a time limit was
 * passed in, a countdown starts. Each answer is checked, counted and stored on its question until
 * the list runs out, and then submit shows the score. The same index field, current, is then
 * reused to page through a read-only review, and the report task and timer read the shared current
 * and isSubmit state.
 */
package com.dalvetro.quizzshare4eng;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvetro.quizzshare4eng.common.Constant;
import com.dalvetro.quizzshare4eng.dto.BlankQuestion;
import com.dalvetro.quizzshare4eng.utility.CommonUtil;
import com.dalvetro.quizzshare4eng.utility.HttpHandler;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VocabQuizzActivity extends AppCompatActivity {
    TextView questionTV, backTV, nextTV, resultTV, exitTV, timeTV;
    EditText answerET;
    Button submitBtn;
    private ProgressDialog pDialog;
    /**
     * Scratch fields for the loader loop, overwritten on every iteration.
     */
    JSONArray questionsJson;
    String question, result, description;
    JSONObject questionJson;
    /**
     * Stays 0 when the launching intent carries no quiz extra.
     */
    long quizzId = 0;
    BlankQuestion blankQuestion;
    /**
     * Filled on the worker thread in doInBackground and read on the UI thread from onPostExecute
     * onward.
     */
    private List<BlankQuestion> questions = new ArrayList<>();
    /**
     * -1 means no question has been shown yet. While answering it runs up to the list size, and
     * during review it stays within 0 to size-1.
     */
    int current = -1;
    int totalRight = 0;
    /**
     * Limit in seconds, where 0 means no countdown is started.
     */
    long time;
    /**
     * Set by submit so the countdown neither redraws the clock nor submits a second time once the
     * quiz has ended.
     */
    boolean isSubmit = false;
    CountDownTimer timer;
    /**
     * Clock parts recomputed on every timer tick.
     */
    long hour, minute, second;
    private AdView mAdView;

    @Override
    public void onBackPressed() {
        // Back press starts the quiz menu in place of the default back behaviour.
        startActivity(new Intent(this, QuizzMenuActivity.class));
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // check connectivity
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, hence the null check before
        // isConnected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vocab_quizz);

        // Without a network no view is bound and no load starts, so the dialog's button is the
        // only way on.
        if (!isNetworkAvailable()) {
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("Warning")
                    .setMessage("Can't connect to server, please check your internet connection. Please contact email support@mail.example for further support.")
                    .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(VocabQuizzActivity.this, TypeMenuActivity.class));
                        }

                    })
                    .setCancelable(false)
                    .show();
        } else {
            // Both extras fall back to 0 when absent, and a time of 0 leaves the quiz untimed.
            quizzId = getIntent().getLongExtra(Constant.QUIZZ_EXTRA, 0);
            time = getIntent().getLongExtra(Constant.QUIZZ_TIME_EXTRA, 0);

            questionTV = findViewById(R.id.questionTV);
            backTV = findViewById(R.id.backTV);
            nextTV = findViewById(R.id.nextTV);
            resultTV = findViewById(R.id.resultTV);
            exitTV = findViewById(R.id.exitTV);
            timeTV = findViewById(R.id.timeTV);
            submitBtn = findViewById(R.id.submitBtn);
            answerET = findViewById(R.id.answerET);


            // Loading runs off the UI thread, and its onPostExecute shows the first question.
            new getQuestions().execute();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The load and the countdown must not reach this screen once it is gone, for example
        // after the device is rotated.
        if (pDialog != null) pDialog.dismiss();
        if (timer != null) timer.cancel();
    }

    public void answer(View view) {
        // This guard stops an out-of-range get before the first question is shown, while current
        // is -1, and once every question has been answered. After the last answer, current equals
        // the size.
        if (current >= 0 && current < questions.size()) {
            // Both sides are trimmed, so " cat" matches "cat ", but String.equals is
            // case-sensitive, so "Cat" against "cat" counts as wrong.
            if (answerET.getText().toString().trim().equals(questions.get(current).getResult().trim())) {
                totalRight++;
            }
            // Stored trimmed so that setResult, which compares against the trimmed result, reaches
            // the same verdict as this check.
            questions.get(current).setUserAnswer(answerET.getText().toString().trim());
            nextQuestion();
        }
    }

    private void nextQuestion() {

        // From -1 the first call shows question 0. After the last answer current equals the size
        // and the quiz is submitted.
        current++;
        if (current < questions.size()) {
            // Numbering is shown one-based, so index 0 appears as "1. ".
            questionTV.setText((current + 1) + ". " + questions.get(current).getQuestion());
            answerET.setText("");
        } else {
            submit();
        }
    }

    private void submit() {
        // Set first so a timer tick or finish arriving after this point does nothing.
        isSubmit = true;

        //Save interstitial ads
        SharedPreferences prefs = getApplicationContext().getSharedPreferences(Constant.PREFERENCE_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // commit writes the flag synchronously before the result dialog opens.
        editor.putBoolean(Constant.INTERSTITIAL_ADS_PREFERENCE, true);
        editor.commit();

        // Not cancelable, so the user must pick Close, View Answers or Share App.
        new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setTitle("Result")
                .setMessage("Correct " + totalRight + "/" + questions.size() + " Question.")
                .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(VocabQuizzActivity.this, QuizzMenuActivity.class));
                    }

                })
                .setPositiveButton("View Answers", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // set view
                        current = 0;
                        resultTV.setVisibility(View.VISIBLE);
                        backTV.setVisibility(View.VISIBLE);
                        nextTV.setVisibility(View.VISIBLE);
                        setResult();

                        // ads
                        MobileAds.initialize(getApplicationContext(), Constant.ADS_APP_ID);
                        mAdView = findViewById(R.id.adView);
                        AdRequest adRequest = new AdRequest.Builder()
                                .addTestDevice("D2AFCE1BAE281C21ACD89FBBC859C012")
                                .addTestDevice("143FA12716FF5A1C8D8B556BC874F1AF")
                                .build();
                        mAdView.loadAd(adRequest);
                    }

                })
                .setNeutralButton("Share App", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The chooser and the review setup share one try block, and any exception
                        // in it is caught and ignored.
                        try {
                            Intent i = new Intent(Intent.ACTION_SEND);
                            i.setType("text/plain");
                            i.putExtra(Intent.EXTRA_SUBJECT, Constant.SHARE_TITLE);
                            i.putExtra(Intent.EXTRA_TEXT, "Link download App: " + Constant.PLAY_STORE_URL);
                            // The chooser opens on top, and the review below is prepared in the
                            // steps after it.
                            startActivity(Intent.createChooser(i, "choose one"));

                            // set view
                            current = 0;
                            resultTV.setVisibility(View.VISIBLE);
                            backTV.setVisibility(View.VISIBLE);
                            nextTV.setVisibility(View.VISIBLE);
                            setResult();

                            // ads
                            MobileAds.initialize(getApplicationContext(), Constant.ADS_APP_ID);
                            mAdView = findViewById(R.id.adView);
                            AdRequest adRequest = new AdRequest.Builder()
                                    .addTestDevice("D2AFCE1BAE281C21ACD89FBBC859C012")
                                    .addTestDevice("143FA12716FF5A1C8D8B556BC874F1AF")
                                    .build();
                            mAdView.loadAd(adRequest);
                        } catch (Exception e) {
                        }
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Renders the question at current read-only: question, stored user answer, expected answer and
     * verdict. Callers must keep current within 0 to size-1.
     */
    private void setResult() {
        // Input is disabled so the review cannot change stored answers, and the button becomes a
        // label for the expected answer.
        submitBtn.setClickable(false);
        answerET.setClickable(false);
        answerET.setFocusable(false);
        submitBtn.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.notRelatedAnser));


        questionTV.setText((current + 1) + ". " + questions.get(current).getQuestion());
        answerET.setText(questions.get(current).getUserAnswer());
        // For example, result "went" with description "past tense" shows "Answer: went . past
        // tense".
        submitBtn.setText("Answer: " + questions.get(current).getResult() + " . " + questions.get(current).getDescription());

        // Hiding the back arrow on the first question and the next arrow on the last keeps
        // backResult and nextResult from moving current out of range.
        if (current == 0) {
            backTV.setVisibility(View.INVISIBLE);
        } else {
            backTV.setVisibility(View.VISIBLE);
        }

        if (current == questions.size() - 1) {
            nextTV.setVisibility(View.INVISIBLE);
        } else {
            nextTV.setVisibility(View.VISIBLE);
        }

        // The user answer was stored trimmed, and trimming the result here repeats the check made
        // in answer().
        if (questions.get(current).getUserAnswer().equals(questions.get(current).getResult().trim())) {
            resultTV.setText("Correct!");
        } else {
            resultTV.setText("Incorrect!");
        }
    }

    /**
     * Relies on setResult hiding this arrow at index 0.
     */
    public void backResult(View view) {
        current--;
        setResult();
    }

    /**
     * Relies on setResult hiding this arrow on the last question.
     */
    public void nextResult(View view) {
        current++;
        setResult();
    }

    public void exit(View view) {
        startActivity(new Intent(this, QuizzMenuActivity.class));
    }

    /**
     * Asks for confirmation before reporting the question at the current index.
     */
    public void report(View view) {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Report")
                .setMessage("The question has the wrong content. Check again! Thank you for your support.")
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setNegativeButton("Submit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The task reads current when it runs on the worker thread.
                new sendReport().execute();
                dialog.dismiss();
            }

        })
                .setCancelable(false)
                .show();
    }

    /**
     * Async task class to report the current question by making HTTP call
     */
    private class sendReport extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Making a request to url and getting response
            HttpHandler sh = new HttpHandler();
            try {
                // Identifies the question by quiz id and index, for example quizzId 12 and current
                // 3 give "?question=quizz12question3". The response is only logged and any failure
                // is ignored.
                String result = sh.makeServiceCall(Constant.GET_REPORT_URL + "?question=quizz" + quizzId + "question" + current);
                Log.d("resul", result);
            } catch (Exception e) {
            }
            return null;
        }

    }

    /**
     * Async task class to get json by making HTTP call
     */
    private class getQuestions extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(VocabQuizzActivity.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(Void... params) {
            // Creating service handler class instance
            HttpHandler sh = new HttpHandler();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(Constant.GET_BLANK_QUESTIONS_URL + "?quizzId=" + quizzId);

            Log.e("Error", "Response from url: " + jsonStr);

            if (jsonStr != null) {
                try {
                    // Expects a top-level array of objects, each with question, result and
                    // description strings. A missing key throws JSONException and ends the loop,
                    // and the entries parsed before it stay in the list.
                    questionsJson = new JSONArray(jsonStr);
                    // looping through all questions
                    for (int i = 0; i < questionsJson.length(); i++) {
                        questionJson = questionsJson.getJSONObject(i);

                        question = questionJson.getString("question");
                        result = questionJson.getString("result");
                        description = questionJson.getString("description");

                        blankQuestion = new BlankQuestion(question, result, description);

                        questions.add(blankQuestion);
                    }
                } catch (final JSONException e) {
                    Log.e("Error", "Json parsing error: " + e.getMessage());
                    // Toasts must be shown on the UI thread, and doInBackground runs on a worker
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    "Json parsing error: " + e.getMessage(),
                                    Toast.LENGTH_LONG).show();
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
                                Toast.LENGTH_LONG).show();
                    }
                });

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Stops before touching the dialog or views once the activity is gone, for example
            // after rotation.
            if (isDestroyed()) return;
            // Dismiss the progress dialog
            if (pDialog.isShowing())
                pDialog.dismiss();

            // An empty list covers both a failed load and a quiz with no questions. Either way the
            // user goes back to the menu or to the store page.
            if (questions.size() == 0) {
                new AlertDialog.Builder(VocabQuizzActivity.this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("Warning")
                        .setMessage("Editing the content, please comeback later.")
                        .setPositiveButton("Back", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(VocabQuizzActivity.this, QuizzMenuActivity.class));
                            }

                        }).setNegativeButton("Update App", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The market URI opens the store listing for this app's own package.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                        dialog.dismiss();
                    }

                })
                        .setCancelable(false)
                        .show();
            } else {

                // Advances current from -1 to 0 and shows the first question.
                nextQuestion();
                if (time != 0) {
                    // Converts seconds to milliseconds and ticks once per second, for example a
                    // time of 3725 counts down from 3,725,000 ms.
                    timer = new CountDownTimer(time * 1000, 1000) {
                        public void onTick(long millisUntilFinished) {
                            if (!isSubmit) {
                                // Worked example: 3,725,000 ms gives hour 1, minute 2 (from the
                                // remaining 125,000 ms) and second 3725 % 60 = 5.
                                hour = TimeUnit.MILLISECONDS.toHours(millisUntilFinished);
                                minute = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished - (hour * 60 * 60 * 1000));
                                second = (millisUntilFinished / 1000) % 60;
                                timeTV.setText(CommonUtil.formatTimeNumber(hour + "") + ":" + CommonUtil.formatTimeNumber(minute + "") + ":" + CommonUtil.formatTimeNumber(second + ""));
                            }
                        }

                        // When time runs out, the quiz is submitted with the answers given so far.
                        // The isSubmit check skips this if the user already finished.
                        public void onFinish() {
                            if (!isSubmit) {
                                submit();
                                timeTV.setText("Time up!");
                            }
                        }
                    }.start();
                }
            }
        }
    }
}

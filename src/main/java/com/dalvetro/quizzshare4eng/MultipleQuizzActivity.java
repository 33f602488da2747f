/*
 * Runs one multiple-choice quiz. It checks connectivity, downloads the quiz's questions as a JSON
 * array in a background task, then shows the first question and, if a duration was passed, starts
 * a countdown. Each answer tap records the chosen text, counts it when it matches the question's
 * result, and advances. Running past the last question, or the countdown ending, calls submit,
 * which shows the score. From the score dialog the user can enter a review mode, where backResult
 * and nextResult move the shared index current and setResult repaints the buttons for that
 * question.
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
import android.widget.TextView;
import android.widget.Toast;

import com.dalvetro.quizzshare4eng.common.Constant;
import com.dalvetro.quizzshare4eng.dto.MultipleQuestion;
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

public class MultipleQuizzActivity extends AppCompatActivity {
    /**
     * Read from the launching intent in onCreate and sent with both the questions request and the
     * report request; it stays 0 when the extra is missing.
     */
    long quizzId = 0;
    /**
     * Quiz duration in seconds; 0 means no countdown is started, and for example 90 gives a 90000
     * ms timer.
     */
    long time;
    /**
     * Recomputed from the remaining milliseconds on every countdown tick.
     */
    long hour, minute, second;
    TextView questionTV, resultTV, backTV, nextTV, exitTV, timeTV;
    Button answer1Btn, answer2Btn, answer3Btn, answer4Btn;
    /**
     * Scratch values overwritten for each question while the JSON is parsed; only the
     * MultipleQuestion built from them is kept.
     */
    String question, answer1, answer2, answer3, answer4, description, result;
    private ProgressDialog pDialog;
    JSONArray questionsJson;
    JSONObject questionJson;
    MultipleQuestion multipleQuestion;
    /**
     * Filled on the background thread in doInBackground and read on the UI thread only after
     * onPostExecute runs.
     */
    private List<MultipleQuestion> questions = new ArrayList<>();
    /**
     * -1 before the first question, the shown question's index during the quiz, questions.size()
     * once the last answer is given, and reset to 0 when the review starts.
     */
    int current = -1;
    int totalRight = 0;
    /**
     * Set by submit and read by the timer callbacks so they stop touching the screen once results
     * are shown.
     */
    boolean isSubmit = false;
    CountDownTimer timer;

    @Override
    public void onBackPressed() {
        // Opens the menu screen instead of running the default back handling, so this call does
        // not finish the activity.
        startActivity(new Intent(MultipleQuizzActivity.this, QuizzMenuActivity.class));
    }

    // Banner ad shown while reviewing answers
    private AdView mAdView;

    private boolean isNetworkAvailable() {
        // Returns true only when there is an active network that reports itself connected; with no
        // active network, getActiveNetworkInfo gives null and the result is false. It does not
        // test whether the server itself is reachable.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multiple_quizz);
        // When offline, only the warning is shown: no views are bound and no load starts, and
        // Close opens the type menu.
        if (!isNetworkAvailable()) {
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("Warning")
                    .setMessage("Can't connect to server, please check your internet connection. Please contact email support@quizz-help.example for further support.")
                    .setPositiveButton("Close", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(MultipleQuizzActivity.this, TypeMenuActivity.class));
                        }

                    })
                    .setCancelable(false)
                    .show();
        }else {
            // Both extras fall back to 0 when absent, which means quiz 0 and no timer.
            quizzId = getIntent().getLongExtra(Constant.QUIZZ_EXTRA, 0);
            time = getIntent().getLongExtra(Constant.QUIZZ_TIME_EXTRA, 0);
            questionTV = findViewById(R.id.questionTV);
            answer1Btn = findViewById(R.id.answer1Btn);
            answer2Btn = findViewById(R.id.answer2Btn);
            answer3Btn = findViewById(R.id.answer3Btn);
            answer4Btn = findViewById(R.id.answer4Btn);
            backTV = findViewById(R.id.backTV);
            nextTV = findViewById(R.id.nextTV);
            resultTV = findViewById(R.id.resultTV);
            exitTV = findViewById(R.id.exitTV);
            timeTV = findViewById(R.id.timeTV);
            // The download runs off the main thread; its onPreExecute shows the blocking progress
            // dialog first.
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
        // Before the first question is shown, current is -1, and after submit it equals
        // questions.size(), so this guard ignores taps that come in before the quiz starts or
        // before the buttons are made unclickable.
        if (current >= 0 && current < questions.size()) {
            Button btn = (Button) view;
            // Both sides are trimmed, so a button reading " Paris" still matches a result of
            // "Paris".
            if (btn.getText().toString().trim().equals(questions.get(current).getResult().trim())) {
                totalRight++;
            }
            // Stored already trimmed, which setResult relies on when it compares this value with
            // trimmed answers and the trimmed result.
            questions.get(current).setUserAnswer(btn.getText().toString().trim()); // set user answer for question
            nextQuestion();
        }
    }

    private void nextQuestion() {
        // The index is raised before the check, so the first call from onPostExecute moves -1 to
        // 0, and with three questions an answer on index 2 makes it 3 and leads to submit.
        current++;
        if (current < questions.size()) {
            // The shown number is one-based, so index 0 is labelled "1.".
            questionTV.setText((current + 1) + ". " + questions.get(current).getQuestion());
            answer1Btn.setText(questions.get(current).getAnswer1());
            answer2Btn.setText(questions.get(current).getAnswer2());
            answer3Btn.setText(questions.get(current).getAnswer3());
            answer4Btn.setText(questions.get(current).getAnswer4());
        } else {
            submit();
        }
    }

    private void submit() {
        // Set first so that, after an early finish, the countdown's onFinish does not call submit
        // a second time.
        isSubmit = true;
        // Flag that an interstitial ad may be shown
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(Constant.PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(Constant.INTERSTITIAL_ADS_PREFERENCE, true);
        // commit writes the flag to storage before returning.
        editor.commit();

        // Not cancelable, so the user must pick one of the three buttons to leave the dialog.
        new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setTitle("Result")
                .setMessage("Correct " + totalRight + "/" + questions.size() + " Question.")
                .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(MultipleQuizzActivity.this, QuizzMenuActivity.class));
                    }
                })
                .setPositiveButton("View Answers", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Review always starts at the first question; setResult below paints it
                        // and sets which navigation arrows are visible.
                        current = 0;
                        resultTV.setVisibility(View.VISIBLE);
                        backTV.setVisibility(View.VISIBLE);
                        nextTV.setVisibility(View.VISIBLE);
                        setResult();
                        // Ads are initialized and loaded only once the user enters review mode.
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
                        try {
                            // After the chooser starts, the same review setup as View Answers
                            // runs, so the screen is in review mode when the user returns.
                            Intent i = new Intent(Intent.ACTION_SEND);
                            i.setType("text/plain");
                            i.putExtra(Intent.EXTRA_SUBJECT, Constant.SHARE_TITLE);
                            i.putExtra(Intent.EXTRA_TEXT, "Link download App: " + Constant.PLAY_STORE_URL);
                            startActivity(Intent.createChooser(i, "choose one"));
                            current = 0;
                            resultTV.setVisibility(View.VISIBLE);
                            backTV.setVisibility(View.VISIBLE);
                            nextTV.setVisibility(View.VISIBLE);
                            setResult();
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

    // Show result
    private void setResult() {
        // During review, current is back inside the list's range, so answer() would accept taps
        // again; making the buttons unclickable keeps review from changing the score or the stored
        // answers.
        answer1Btn.setClickable(false);
        answer2Btn.setClickable(false);
        answer3Btn.setClickable(false);
        answer4Btn.setClickable(false);
        // All four buttons are reset to the neutral colour before highlighting, otherwise the
        // previous question's colours would stay when paging.
        answer1Btn.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.notRelatedAnser));
        answer2Btn.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.notRelatedAnser));
        answer3Btn.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.notRelatedAnser));
        answer4Btn.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.notRelatedAnser));
        questionTV.setText((current + 1) + ". " + questions.get(current).getQuestion());
        answer1Btn.setText(questions.get(current).getAnswer1());
        answer2Btn.setText(questions.get(current).getAnswer2());
        answer3Btn.setText(questions.get(current).getAnswer3());
        answer4Btn.setText(questions.get(current).getAnswer4());
        // Hiding back at index 0 and next at the last index is what keeps backResult and
        // nextResult inside 0..size-1; with a single question both are hidden.
        if (current == 0) backTV.setVisibility(View.INVISIBLE);
        else backTV.setVisibility(View.VISIBLE);
        if (current == questions.size() - 1) nextTV.setVisibility(View.INVISIBLE);
        else nextTV.setVisibility(View.VISIBLE);
        // Set background color for user answer
        if (questions.get(current).getUserAnswer().equals(questions.get(current).getAnswer1().trim())) {
            // The else-if chain colours only the first button whose trimmed text equals the stored
            // answer, so if two answers have the same text only the earlier one is marked.
            answer1Btn.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.multi));
        }
        else if (questions.get(current).getUserAnswer().equals(questions.get(current).getAnswer2().trim())) {
            answer2Btn.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.multi));
        }
        else if (questions.get(current).getUserAnswer().equals(questions.get(current).getAnswer3().trim())) {
            answer3Btn.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.multi));
        }
        else if (questions.get(current).getUserAnswer().equals(questions.get(current).getAnswer4().trim())) {
            answer4Btn.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.multi));
        }
        // Set background color for result answer
        if (questions.get(current).getUserAnswer().equals(questions.get(current).getResult().trim())) {
            // For a correct answer only the user's colour is shown; for a wrong one, the button
            // holding the result gets the second colour as well.
            resultTV.setText("Correct!");
        } else {
            resultTV.setText("Incorrect!");
            // If the result text matches none of the four answers, no button gets the second
            // colour.
            if (questions.get(current).getResult().trim().equals(questions.get(current).getAnswer1().trim())) {
                answer1Btn.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.vocab));
            }
            else if (questions.get(current).getResult().trim().equals(questions.get(current).getAnswer2().trim())) {
                answer2Btn.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.vocab));
            }
            else if (questions.get(current).getResult().trim().equals(questions.get(current).getAnswer3().trim())) {
                answer3Btn.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.vocab));
            }
            else if (questions.get(current).getResult().trim().equals(questions.get(current).getAnswer4().trim())) {
                answer4Btn.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.vocab));
            }
        }
    }

    // Show back result
    public void backResult(View view) {
        // Relies on backTV being hidden at index 0, so this never goes below 0.
        current--;
        setResult();
    }

    // Show next result
    public void nextResult(View view) {
        // Relies on nextTV being hidden at the last index, so this never passes the end of the
        // list.
        current++;
        setResult();
    }

    // Exit to the quizz menu screen
    public void exit(View view) {
        // Opens the quiz menu screen; the activity is not finished here.
        startActivity(new Intent(MultipleQuizzActivity.this, QuizzMenuActivity.class));
    }

    //Report
    public void report(View view) {

        // Only Submit sends anything; Close just dismisses the dialog.
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Report")
                .setMessage("The question has the wrong content. Check again! Thank you for your support.")
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                })
                .setNegativeButton("Submit", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The report runs in the background and reads quizzId and current when
                        // doInBackground runs.
                        new sendReport().execute();
                        dialog.dismiss();
                    }

                })
                .setCancelable(false)
                .show();
    }

    /**
     * Async task to report the current question to the server
     */
    private class sendReport extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Creating service handler class instance
            HttpHandler sh = new HttpHandler();
            try {
                // Making a request to url and getting response
                String result = sh.makeServiceCall(Constant.GET_REPORT_URL + "?question=quizz"
                        + quizzId + "question" + current);
                // The response is only logged, and a failed request gives the user no feedback.
                Log.d("resul", result);
            } catch (Exception e) {
            }
            return null;
        }
    }
    /**
     * Async task class to get all questions of the quizz by making HTTP call
     */
    private class getQuestions extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(MultipleQuizzActivity.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Creating service handler class instance
            HttpHandler sh = new HttpHandler();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(Constant.GET_QUESTIONS_URL + "?quizzId=" + quizzId);

            // The raw response is logged, including a null when nothing came back.
            Log.e("Error", "Response from url: " + jsonStr);

            // A null response from the handler skips parsing and leaves the list empty.
            if (jsonStr != null) {
                try {
                    // Expects a top-level array of objects, each with the seven string keys read
                    // below.
                    questionsJson = new JSONArray(jsonStr);

                    // looping through All Questions
                    for (int i = 0; i < questionsJson.length(); i++) {
                        questionJson = questionsJson.getJSONObject(i);
                        // getString throws JSONException when a key is missing, which ends the
                        // loop; questions parsed before the failing item stay in the list.
                        question  = questionJson.getString("question");
                        answer1 = questionJson.getString("answer1");
                        answer2 = questionJson.getString("answer2");
                        answer3 = questionJson.getString("answer3");
                        answer4 = questionJson.getString("answer4");
                        result = questionJson.getString("result");
                        description = questionJson.getString("description");
                        multipleQuestion = new MultipleQuestion(question, answer1, answer2, answer3, answer4, result, description);
                        // Added from the background thread; AsyncTask makes these additions
                        // visible to onPostExecute on the UI thread.
                        questions.add(multipleQuestion);
                    }
                } catch (final JSONException e) {
                    Log.e("Error", "Json parsing error: " + e.getMessage());
                    // Toasts must be shown on the UI thread, so the message is posted there from
                    // the background thread.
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
            // Once the screen is destroyed, onDestroy has already dismissed the dialog, so no
            // further UI work is done.
            if (isDestroyed()) return;
            // Dismiss the progress dialog
            if (pDialog.isShowing())
                pDialog.dismiss();
            // An empty list covers a null response, a parse failure on the first item, and an
            // empty array alike.
            if (questions.size() == 0) {
                new AlertDialog.Builder(MultipleQuizzActivity.this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("Warning")
                        .setMessage("Editing the content, please comeback later.")
                        .setPositiveButton("Back", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(MultipleQuizzActivity.this, QuizzMenuActivity.class));
                            }

                        })
                        .setNegativeButton("Update App", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The market URI opens the store page for this app's own package.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                                dialog.dismiss();
                            }

                        })
                        .setCancelable(false)
                        .show();
            } else {
                // Shows the first question by moving current from -1 to 0.
                nextQuestion();
                if (time != 0) {
                    // Ticks once per second for time seconds; for example, time 90 gives ticks
                    // from about 90000 ms down.
                    timer = new CountDownTimer(time * 1000, 1000) {

                        public void onTick(long millisUntilFinished) {
                            // The timer is only cancelled when the screen is destroyed, so after
                            // an early submit it keeps ticking; this flag stops it from changing
                            // the screen.
                            if (!isSubmit) {
                                // With 3725000 ms left, hour is 1, minute is 3725000 % 3600000 =
                                // 125000 ms, which gives 2, and second is 3725 % 60 = 5.
                                hour = TimeUnit.MILLISECONDS.toHours(millisUntilFinished);
                                minute = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished % (1000 * 60 * 60));
                                second = (millisUntilFinished / 1000) % 60;
                                timeTV.setText(CommonUtil.formatTimeNumber(hour + "") + ":" + CommonUtil.formatTimeNumber(minute + "") + ":" + CommonUtil.formatTimeNumber(second + ""));
                            }
                        }

                        // Ends the quiz on time-out unless the user already finished; the score
                        // counts only answers given so far, and the time label is then replaced
                        // with the time-up text.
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

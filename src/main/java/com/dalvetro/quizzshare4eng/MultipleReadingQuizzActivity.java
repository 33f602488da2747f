/*
 * Runs a timed multiple-choice reading quiz whose questions come from a server as JSON, then lets
 * the user review each answer. onCreate checks connectivity and starts getQuestions; its
 * background step fills the questions list, and onPostExecute shows the first question and, if a
 * time limit was passed in, starts a countdown. Each answer tap is scored, stored on the question
 * and advances through nextQuestion; moving past the last question, or the countdown ending, calls
 * submit, which shows the score dialog. In review, backResult and nextResult move the shared index
 * current and setResult redraws and colours the four buttons, while isSubmit keeps the timer from
 * submitting a second time.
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
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultipleReadingQuizzActivity extends AppCompatActivity {
    /**
     * Read from the launching intent and zero when the extra is absent; quizzId goes into the load
     * and report URLs.
     */
    long quizzId = 0;
    TextView questionTV, backTV, nextTV, resultTV, exitTV, timeTV, viewScriptTV;
    Button answer1Btn, answer2Btn, answer3Btn, answer4Btn;
    private ProgressDialog pDialog;
    /**
     * Appended to on the background thread by getQuestions and read on the UI thread only after
     * onPostExecute has run.
     */
    private List<MultipleQuestion> questions = new ArrayList<>();
    MultipleQuestion multipleQuestion;
    /**
     * Scratch fields for the parsing loop, overwritten for every JSON element; only the list keeps
     * the parsed questions.
     */
    JSONArray questionsJson;
    JSONObject questionObject;
    String question, answer1, answer2, answer3, answer4, result, description;
    /**
     * Starts at -1 so the first nextQuestion call moves to index 0. During the quiz it is the
     * question on screen, after the last answer it equals questions.size(), and in review it is
     * reset to 0 and stepped by the arrows.
     */
    int current = -1, totalRight = 0;
    /**
     * time is the limit in seconds (the timer uses time * 1000 ms), and 0 means no countdown;
     * hour, minute and second are recomputed on every tick.
     */
    long time, hour, minute, second;
    /**
     * Set only by submit; the countdown checks it to stop updating the clock and to avoid calling
     * submit again.
     */
    boolean isSubmit = false;
    CountDownTimer timer;
    private AdView mAdView;

    /**
     * The default back handling is not called, so the back key opens the quiz menu instead of
     * finishing this screen.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(MultipleReadingQuizzActivity.this, QuizzMenuActivity.class);
        startActivity(i);
    }

    /**
     * True only when there is an active network and it reports connected; no active network gives
     * null and so false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multiple_reading_quizz);
        // Without a network no views are bound and no load starts; the dialog cannot be dismissed
        // except through Close, which opens the type menu.
        if (!isNetworkAvailable()) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(MultipleReadingQuizzActivity.this);
            dialog.setIcon(android.R.drawable.ic_dialog_alert).setTitle("Warning").setMessage("Can't connect to server, please check your internet connection. Please contact email support@quizapp.example for further support.").setPositiveButton("Close", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(MultipleReadingQuizzActivity.this, TypeMenuActivity.class);
                    startActivity(intent);
                }
            }).setCancelable(false).show();
        } else {
            // Both extras are read before the load starts, since the load URL uses quizzId and
            // onPostExecute uses time.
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
            viewScriptTV = findViewById(R.id.viewScriptTV);
            // The load is asynchronous, so this label is set at once and set again by nextQuestion
            // when the questions arrive.
            new getQuestions().execute();
            resultTV.setText("Question 1");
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

    /**
     * Replaces the question text with the current question's description, keeping its number
     * prefix; setResult makes this control visible only when the description is not blank.
     */
    public void viewScript(View view) {
        questionTV.setText((current + 1) + ". " + questions.get(current).getDescription());
    }

    /**
     * Scores one answer by comparing the trimmed button label with the trimmed result text. Two
     * labels equal to the result would both count as right. The guard ignores taps before the
     * first question is shown and after current has passed the last question.
     */
    public void answer(View view) {
        if (current >= 0 && current < questions.size()) {
            Button btn = (Button) view;
            if (btn.getText().toString().trim().equals(questions.get(current).getResult().trim())) {
                totalRight++;
            }
            questions.get(current).setUserAnswer(btn.getText().toString().trim());
            nextQuestion();
        }
    }

    /**
     * Advances first, then shows or submits. With three questions, answering index 2 makes current
     * 3, and since 3 < 3 is false, submit runs.
     */
    private void nextQuestion() {
        current++;
        if (current < questions.size()) {
            questionTV.setText((current + 1) + ". " + questions.get(current).getQuestion());
            answer1Btn.setText(questions.get(current).getAnswer1());
            answer2Btn.setText(questions.get(current).getAnswer2());
            answer3Btn.setText(questions.get(current).getAnswer3());
            answer4Btn.setText(questions.get(current).getAnswer4());
            resultTV.setText("Question " + (current + 1));
        } else {
            submit();
        }
    }

    /**
     * Marks the quiz as submitted, may store the interstitial flag, and shows a result dialog that
     * cannot be cancelled, so one of its three buttons must be chosen.
     */
    private void submit() {
        isSubmit = true;
        // With three or fewer questions the flag is stored only when nextInt returns 0, a chance
        // of one in READING_RANDOM_ADS_NUMBER; with more than three it is always stored. The flag
        // is only ever written as true here, and commit writes it synchronously.
        if (questions.size() <= 3 && new Random().nextInt(Constant.READING_RANDOM_ADS_NUMBER) == 0) {
            SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(Constant.PREFERENCE_NAME, MODE_PRIVATE).edit();
            editor.putBoolean(Constant.INTERSTITIAL_ADS_PREFERENCE, true);
            editor.commit();
        } else if (questions.size() > 3) {
            SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(Constant.PREFERENCE_NAME, MODE_PRIVATE).edit();
            editor.putBoolean(Constant.INTERSTITIAL_ADS_PREFERENCE, true);
            editor.commit();
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(MultipleReadingQuizzActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        // The score counts right answers over all loaded questions, so 4 right out of 5 reads
        // "Correct 4/5 Question."
        dialog.setIcon(android.R.drawable.ic_dialog_info).setTitle("Result").setMessage("Correct " + totalRight + "/" + questions.size() + " Question.").setNegativeButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(MultipleReadingQuizzActivity.this, QuizzMenuActivity.class);
                startActivity(i);
            }
        }).setPositiveButton("View Answers", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // current is reset to 0 before setResult because after the last answer it equals
                // the list size, which setResult cannot index. The banner ad is set up and loaded
                // only once review begins.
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
            }
        }).setNeutralButton("Share App", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // The share chooser is launched and review then starts as with View Answers;
                    // if any step throws, the exception is swallowed and the remaining review
                    // steps are skipped.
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
        }).setCancelable(false).show();
    }

    /**
     * Draws the question at current in review mode and needs 0 <= current < questions.size(). All
     * buttons are reset to the neutral colour before the user's pick gets the multi colour and,
     * when it was wrong, the correct answer gets the vocab colour.
     */
    private void setResult() {
        // With the buttons not clickable, taps during review do not reach answer and cannot change
        // the score.
        answer1Btn.setClickable(false);
        answer2Btn.setClickable(false);
        answer3Btn.setClickable(false);
        answer4Btn.setClickable(false);
        answer1Btn.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.notRelatedAnser));
        answer2Btn.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.notRelatedAnser));
        answer3Btn.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.notRelatedAnser));
        answer4Btn.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.notRelatedAnser));
        questionTV.setText((current + 1) + ". " + questions.get(current).getQuestion());
        answer1Btn.setText(questions.get(current).getAnswer1());
        answer2Btn.setText(questions.get(current).getAnswer2());
        answer3Btn.setText(questions.get(current).getAnswer3());
        answer4Btn.setText(questions.get(current).getAnswer4());
        // The script control is shown only when the trimmed description is non-empty; INVISIBLE
        // keeps its space in the layout.
        if (!questions.get(current).getDescription().trim().equals("")) {
            viewScriptTV.setVisibility(View.VISIBLE);
        } else {
            viewScriptTV.setVisibility(View.INVISIBLE);
        }
        // Hiding back at index 0 and next at the last index keeps backResult and nextResult from
        // leaving the valid range.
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
        // The stored user answer was trimmed in answer, so each label is trimmed before comparing;
        // if two labels match, only the first gets the colour.
        if (questions.get(current).getUserAnswer().equals(questions.get(current).getAnswer1().trim())) {
            answer1Btn.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.multi));
        } else if (questions.get(current).getUserAnswer().equals(questions.get(current).getAnswer2().trim())) {
            answer2Btn.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.multi));
        } else if (questions.get(current).getUserAnswer().equals(questions.get(current).getAnswer3().trim())) {
            answer3Btn.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.multi));
        } else if (questions.get(current).getUserAnswer().equals(questions.get(current).getAnswer4().trim())) {
            answer4Btn.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.multi));
        }
        // A correct pick shows only the multi colour. Otherwise the button whose trimmed label
        // equals the trimmed result gets vocab, so the wrong pick and the right answer show in
        // different colours; if no label matches the result, no button gets vocab.
        if (questions.get(current).getUserAnswer().equals(questions.get(current).getResult().trim())) {
            resultTV.setText("Q " + (current + 1) + ": Correct!");
        } else {
            resultTV.setText("Q " + (current + 1) + ": Incorrect!");
            if (questions.get(current).getResult().trim().equals(questions.get(current).getAnswer1().trim())) {
                answer1Btn.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.vocab));
            } else if (questions.get(current).getResult().trim().equals(questions.get(current).getAnswer2().trim())) {
                answer2Btn.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.vocab));
            } else if (questions.get(current).getResult().trim().equals(questions.get(current).getAnswer3().trim())) {
                answer3Btn.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.vocab));
            } else if (questions.get(current).getResult().trim().equals(questions.get(current).getAnswer4().trim())) {
                answer4Btn.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.vocab));
            }
        }
    }

    /**
     * Steps the review index and redraws; it relies on setResult having hidden the back arrow at
     * index 0.
     */
    public void backResult(View view) {
        current--;
        setResult();
    }

    /**
     * Relies on setResult having hidden the next arrow on the last question.
     */
    public void nextResult(View view) {
        current++;
        setResult();
    }

    public void exit(View view) {
        Intent i = new Intent(MultipleReadingQuizzActivity.this, QuizzMenuActivity.class);
        startActivity(i);
    }

    /**
     * Close only dismisses the dialog; Submit starts sendReport in the background and dismisses
     * it.
     */
    public void report(View view) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(MultipleReadingQuizzActivity.this);
        dialog.setIcon(android.R.drawable.ic_dialog_alert).setTitle("Report").setMessage("The question has the wrong content. Check again! Thank you for your support.").setPositiveButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setNegativeButton("Submit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new sendReport().execute();
                dialog.dismiss();
            }

        }).setCancelable(false).show();
    }

    /**
     * Sends one report request off the UI thread, identifying the question by quizzId and the
     * value of current when the task runs; quizzId 12 and current 3 give the parameter
     * quizz12question3.
     */
    private class sendReport extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            HttpHandler httpHandler = new HttpHandler();
            try {
                // The response is only logged, and any exception, including a network failure, is
                // swallowed, so the user gets no feedback either way.
                String result = httpHandler.makeServiceCall(Constant.GET_REPORT_URL + "?question=" + "quizz" + quizzId + "question" + current);
                Log.d("resul", result);
            } catch (Exception e) {
            }
            return null;
        }
    }

    /**
     * Loads and parses the quiz, then on the UI thread either starts the quiz or shows a warning
     * when nothing was parsed.
     */
    private class getQuestions extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog cannot be cancelled. It stays up until onPostExecute, whether
            // the load succeeded or failed, or until the screen is destroyed.
            pDialog = new ProgressDialog(MultipleReadingQuizzActivity.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            HttpHandler httpHandler = new HttpHandler();
            // Making a request to url and getting response
            String jsonStr = httpHandler.makeServiceCall(Constant.GET_QUESTIONS_URL + "?quizzId=" + quizzId);
            Log.e("Error", "Response from url: " + jsonStr);

            // Every element needs all seven keys; org.json getString throws JSONException on a
            // missing key, which ends the loop and keeps the elements added before it.
            if (jsonStr != null) {
                try {
                    questionsJson = new JSONArray(jsonStr);
                    for (int i = 0; i < questionsJson.length(); i++) {
                        questionObject = questionsJson.getJSONObject(i);
                        question = questionObject.getString("question");
                        answer1 = questionObject.getString("answer1");
                        answer2 = questionObject.getString("answer2");
                        answer3 = questionObject.getString("answer3");
                        answer4 = questionObject.getString("answer4");
                        result = questionObject.getString("result");
                        description = questionObject.getString("description");
                        multipleQuestion = new MultipleQuestion(question, answer1, answer2, answer3, answer4, result, description);
                        questions.add(multipleQuestion);
                    }
                } catch (final JSONException e) {
                    Log.e("Error", "Json parsing error: " + e.getMessage());
                    // Toasts are posted with runOnUiThread because doInBackground runs off the
                    // main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Json parsing error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }

            } else {
                Log.e("Error", "Couldn't get json from server.");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Couldn't get json from server. Check LogCat for possible errors!", Toast.LENGTH_LONG).show();
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // After onDestroy the window is gone, so no dialog, question or timer is started.
            if (isDestroyed()) return;
            // Dismiss the progress dialog
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            // An empty list comes from a failed request, a parse error on the first element or an
            // empty array; the warning offers Back to the menu or the app's store page through a
            // market URI.
            if (questions.size() == 0) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(MultipleReadingQuizzActivity.this);
                dialog.setIcon(android.R.drawable.ic_dialog_alert).setTitle("Warning").setMessage("Editing the content, please comeback later.").setPositiveButton("Back", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(MultipleReadingQuizzActivity.this, QuizzMenuActivity.class);
                        startActivity(intent);
                    }
                }).setNegativeButton("Update App", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                        dialog.dismiss();
                    }
                }).setCancelable(false).show();
            } else {
                // Moves current from -1 to 0 and shows the first question.
                nextQuestion();
                if (time != 0) {
                    // Ticks once a second for time seconds. For 3725000 ms left: hour is 1,
                    // 3725000 % 3600000 is 125000 so minute is 2, and 3725 % 60 gives second 5;
                    // each part goes through CommonUtil.formatTimeNumber.
                    timer = new CountDownTimer(time * 1000, 1000) {
                        public void onTick(long millisUntilFinished) {
                            if (!isSubmit) {
                                hour = TimeUnit.MILLISECONDS.toHours(millisUntilFinished);
                                minute = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished % (1000 * 60 * 60));
                                second = (millisUntilFinished / 1000) % 60;
                                timeTV.setText(CommonUtil.formatTimeNumber("" + hour) + ":" + CommonUtil.formatTimeNumber("" + minute) + ":" + CommonUtil.formatTimeNumber("" + second));
                            }
                        }

                        // Submits only when the quiz has not been submitted already, then replaces
                        // the clock with a fixed message.
                        public void onFinish() {
                            if (!isSubmit) {
                                submit();
                                timeTV.setText("Hết thời gian!");
                            }
                        }
                    }.start();
                }
            }
        }
    }
}

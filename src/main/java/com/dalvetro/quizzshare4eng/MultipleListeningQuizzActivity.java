/*
 * Runs a timed multiple-choice listening quiz. It fetches a quiz's questions as JSON and prepares
 * its audio track in two background tasks started from onCreate, then shows the questions one at a
 * time and counts each answer whose text matches the question's result field. When the last
 * question is answered or the countdown ends, submit sets isSubmit, shows the score and can switch
 * into a review mode. In review mode setResult colours the chosen and correct answers, and
 * backResult and nextResult page through the questions. The shared index current drives both
 * phases, and isSubmit changes how the playback controls and the end of the track behave.
 */
package com.dalvetro.quizzshare4eng;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvetro.quizzshare4eng.common.Constant;
import com.dalvetro.quizzshare4eng.dto.MultipleListeningQuestion;
import com.dalvetro.quizzshare4eng.utility.CommonUtil;
import com.dalvetro.quizzshare4eng.utility.HttpHandler;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultipleListeningQuizzActivity extends AppCompatActivity {
    /**
     * Relative name of the audio file, taken from the intent; LoadMP3 appends it to
     * Constant.MP3_LINK.
     */
    String mp3Url;
    /**
     * Sent both in the questions request and in a report; 0 when the intent carries no id.
     */
    long quizzId = 0;
    MediaPlayer player;
    /**
     * Countdown length in seconds; 0 means no timer is started at all.
     */
    long time;
    /**
     * Scratch fields overwritten for every element by the parse loop in getQuestions; only the
     * list built from them is used afterwards.
     */
    JSONObject questionJson;
    JSONArray questionsJson;
    String question;
    String answer1;
    String answer2;
    String answer3;
    String answer4;
    String result;
    String description;
    String imgUrl;

    URL url;
    Bitmap bmp;

    private ProgressDialog pDialog;
    private ProgressDialog mp3Dialog;
    /**
     * Filled on a background thread by getQuestions and only read on the UI thread once its
     * onPostExecute has run.
     */
    private List<MultipleListeningQuestion> questions = new ArrayList<>();

    /**
     * Index of the question on screen. It starts at -1 so the first nextQuestion call shows
     * question 0. It reaches questions.size() when the quiz is over and is reset to 0 for review.
     */
    int current = -1;

    /**
     * Number of answers whose trimmed text equalled the trimmed result field; shown as the score
     * in submit.
     */
    int totalRight = 0;


    MultipleListeningQuestion multipleQuestion;

    TextView questionTV;
    Button answer1Btn;
    Button answer2Btn;
    Button answer3Btn;
    Button answer4Btn;
    TextView nextTV;
    TextView backTV;
    TextView back5sTV;
    TextView resultTV;
    TextView timeTV;
    TextView exitTV;
    TextView viewScriptTV;
    TextView pauseTV;
    /**
     * Split parts of the remaining time, recomputed on each countdown tick.
     */
    long hour;
    long minute;
    long second;
    ImageView img;
    private AdView mAdView;
    /**
     * False while the quiz runs and true from submit on. It lets seeking and playing work at any
     * position, makes the track loop at its end, and stops the countdown from updating or
     * submitting again.
     */
    boolean isSubmit = false;
    /**
     * Only set when time is not 0, so it stays null for untimed quizzes.
     */
    CountDownTimer timer;


    /**
     * Stops playback and opens the quiz menu; this method neither calls super nor finish, so the
     * default back handling does not run.
     */
    @Override
    public void onBackPressed() {
        // With no network no player is made.
        if (player != null) player.stop();
        startActivity(new Intent(MultipleListeningQuizzActivity.this, QuizzMenuActivity.class));
    }

    /**
     * True only when there is an active network that reports itself connected; a null active
     * network gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Without a network, only a non-cancelable warning is shown, whose button opens the type menu.
     * The views, player and tasks are then never set up, which is why other methods check player
     * for null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multiple_listening_quizz);
        if (!isNetworkAvailable()) {
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("Warning")
                    .setMessage("Can't connect to server, please check your internet connection. Please contact email support@quizapp.example for further support.")
                    .setPositiveButton("Close", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(MultipleListeningQuizzActivity.this, TypeMenuActivity.class));
                        }

                    })
                    .setCancelable(false)
                    .show();

        } else {
            // Missing extras give quizzId 0 and time 0; time 0 later disables the countdown.
            mp3Url = getIntent().getStringExtra(Constant.QUIZZ_MP3_URL_EXTRA);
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
            back5sTV = findViewById(R.id.back5sTV);
            pauseTV = findViewById(R.id.pauseTV);
            // The label reads "Start!!!" until the first tap on pause changes it to "Play/Pause".
            pauseTV.setText("Start!!!");
            img = findViewById(R.id.img);


            // The first question and the countdown appear when the questions arrive, whether or
            // not the audio is ready yet.
            new getQuestions().execute();
            new LoadMP3().execute();

        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The loads, the countdown and the track must not reach this screen once it is gone, for
        // example after the device is rotated.
        if (pDialog != null) pDialog.dismiss();
        if (mp3Dialog != null) mp3Dialog.dismiss();
        if (timer != null) timer.cancel();
        // Releasing frees the native player; setting the field to null makes next5s and pause
        // return early afterwards.
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Skips forward 5 seconds, clamped at the end of the track. Since && binds tighter than ||,
     * before submit this works only while the track has started and has not reached its end; after
     * submit it always works. For example, position 58000 of 60000 gives 63000 > 60000, so it
     * seeks to 60000.
     */
    public void next5s(View v) {
        if (player == null) return;
        if (!isSubmit && player.getCurrentPosition() != 0 && player.getCurrentPosition() != player.getDuration() || isSubmit) {
            if (player.getCurrentPosition() + 5000 > player.getDuration()) {
                player.seekTo(player.getDuration());
            } else {
                player.seekTo(player.getCurrentPosition() + 5000);
            }
        }
    }

    /**
     * Rewinds 5 seconds, clamped at the start: position 3000 gives -2000, which is below 0, so it
     * seeks to 0. Unlike next5s it has no isSubmit rule.
     */
    public void back5s(View v) {
        if (player.getCurrentPosition() - 5000 < 0) {
            player.seekTo(0);
        } else {
            player.seekTo(player.getCurrentPosition() - 5000);
        }
    }

    /**
     * Toggles playback. Before submit, a track sitting at its full duration is not restarted;
     * onCompletion parks it there, so the recording can be heard only once during the quiz. After
     * submit it always restarts.
     */
    public void pause(View v) {
        if (player == null) return;
        pauseTV.setText("Play/Pause");
        if (player.isPlaying()) {
            player.pause();
        } else {
            if (!isSubmit && player.getCurrentPosition() != player.getDuration() || isSubmit) {
                player.start();
            }
        }
    }

    /**
     * The label "Script" means the image is showing. Tapping it swaps in the description text and
     * changes the label to "Question". Tapping again downloads the image anew and shows it.
     */
    public void viewScript(View v) {
        if (viewScriptTV.getText().toString().equals("Script")) {
            questionTV.setText((current + 1) + ". " + questions.get(current).getDescription());
            questionTV.setVisibility(View.VISIBLE);
            img.setVisibility(View.INVISIBLE);
            viewScriptTV.setText("Question");
        } else {
            new DownloadImageTask(findViewById(R.id.img))
                    .execute(Constant.IMG_LINK + questions.get(current).getImg());
            img.setVisibility(View.VISIBLE);
            questionTV.setVisibility(View.INVISIBLE);
            viewScriptTV.setText("Script");

        }
    }

    public void answer(View v) {
        // The question is scored by comparing trimmed texts, so the button labels must match the
        // server "result" field apart from surrounding whitespace. The guard stops an early tap,
        // before the first question is shown, or a late one from indexing out of the list.
        if (current >= 0 && current < questions.size()) {
            Button btn = (Button) v;
            if (btn.getText().toString().trim().equals(questions.get(current).getResult().trim())) {
                totalRight++;
            }
            // The stored text is trimmed, matching the trimmed answer texts that setResult
            // compares it with.
            questions.get(current).setUserAnswer(btn.getText().toString().trim());
            nextQuestion();
        }


    }

    /**
     * Advances current and shows that question's answers and image, hiding the text view. Once
     * current passes the last index, it submits instead. For example, with 3 questions, answering
     * the third makes current 3, which is not below 3, so submit runs.
     */
    private void nextQuestion() {
        current++;
        if (current < questions.size()) {
            questionTV.setText((current + 1) + ". " + questions.get(current).getQuestion());
            answer1Btn.setText(questions.get(current).getAnswer1());
            answer2Btn.setText(questions.get(current).getAnswer2());
            answer3Btn.setText(questions.get(current).getAnswer3());
            answer4Btn.setText(questions.get(current).getAnswer4());
            // A blank question text falls back to a numbered label, for example "Question 2" when
            // current is 1.
            if (questions.get(current).getQuestion().trim().equals("")) {
                resultTV.setText("Question " + (current + 1));
            } else {
                resultTV.setText(questions.get(current).getQuestion());
            }
            // Each question downloads its image again; a failed download shows a warning that
            // leads back to the menu.
            new DownloadImageTask(findViewById(R.id.img))
                    .execute(Constant.IMG_LINK + questions.get(current).getImg());
            img.setVisibility(View.VISIBLE);
            questionTV.setVisibility(View.INVISIBLE);
        } else {
            submit();
        }
    }

    /**
     * Set first, so the countdown stops updating and the playback controls follow the review rules
     * before the dialog appears.
     */
    private void submit() {
        isSubmit = true;
        Random rand = new Random();
        // A single-question quiz sets the interstitial flag with one chance in
        // READING_RANDOM_ADS_NUMBER, since nextInt returns 0 for one of that many values. A longer
        // quiz always sets it, and an empty list leaves it unchanged. commit writes the preference
        // synchronously.
        if (questions.size() == 1) {
            if (rand.nextInt(Constant.READING_RANDOM_ADS_NUMBER) == 0) {
                SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(Constant.PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
                editor.putBoolean(Constant.INTERSTITIAL_ADS_PREFERENCE, true);
                editor.commit();
            }
        } else if (questions.size() > 1) {
            SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(Constant.PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
            editor.putBoolean(Constant.INTERSTITIAL_ADS_PREFERENCE, true);
            editor.commit();

        }

        // Not cancelable, so the user must pick one of the three buttons. The score reads, for
        // example, "Correct 3/5 Question.".
        new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setTitle("Result")
                .setMessage("Correct " + totalRight + "/" + questions.size() + " Question.")
                .setNegativeButton("Close", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        player.stop();
                        startActivity(new Intent(MultipleListeningQuizzActivity.this, QuizzMenuActivity.class));
                    }

                })
                .setPositiveButton("View Answers", new DialogInterface.OnClickListener() {


                    public void onClick(DialogInterface dialog, int which) {
                        // Enters review at the first question and shows the navigation. The
                        // sequence start, pause, seekTo(0), start leaves the track playing from
                        // its beginning.
                        current = 0;
                        resultTV.setVisibility(View.VISIBLE);
                        backTV.setVisibility(View.VISIBLE);
                        nextTV.setVisibility(View.VISIBLE);
                        back5sTV.setVisibility(View.VISIBLE);

                        setResult();
                        player.start();
                        player.pause();
                        player.seekTo(0);
                        player.start();
                        // A banner ad is loaded only once the review has been opened through this
                        // button or the share button.
                        MobileAds.initialize(getApplicationContext(), Constant.ADS_APP_ID);
                        mAdView = findViewById(R.id.adView);
                        AdRequest adRequest = new AdRequest.Builder().addTestDevice("D2AFCE1BAE281C21ACD89FBBC859C012").addTestDevice("143FA12716FF5A1C8D8B556BC874F1AF").build();
                        mAdView.loadAd(adRequest);
                    }

                })
                .setNeutralButton("Share App", new DialogInterface.OnClickListener() {


                    // Opens the share chooser and then enters review the same way as View Answers.
                    // Here the track is left paused at 0 rather than playing. An exception
                    // anywhere in the block skips the remaining steps without a message.
                    public void onClick(DialogInterface dialog, int which) {
                        try {

                            Intent i = new Intent(Intent.ACTION_SEND);
                            i.setType("text/plain");
                            i.putExtra(Intent.EXTRA_SUBJECT, Constant.SHARE_TITLE);
                            i.putExtra(Intent.EXTRA_TEXT, "Link download App: " + Constant.PLAY_STORE_URL);
                            startActivity(Intent.createChooser(i, "choose one"));
                            current = 0;
                            resultTV.setVisibility(View.VISIBLE);
                            backTV.setVisibility(View.VISIBLE);
                            nextTV.setVisibility(View.VISIBLE);
                            back5sTV.setVisibility(View.VISIBLE);
                            setResult();
                            player.start();
                            player.pause();
                            player.seekTo(0);
                            MobileAds.initialize(getApplicationContext(), Constant.ADS_APP_ID);
                            mAdView = findViewById(R.id.adView);
                            AdRequest adRequest = new AdRequest.Builder().addTestDevice("D2AFCE1BAE281C21ACD89FBBC859C012").addTestDevice("143FA12716FF5A1C8D8B556BC874F1AF").build();
                            mAdView.loadAd(adRequest);
                        } catch (Exception e) {

                        }

                    }

                })
                .setCancelable(false)
                .show();


    }

    /**
     * Shows question current in review form and needs current to be within 0 to size-1. All four
     * buttons are disabled and greyed, the image is shown, and the script button appears only when
     * the description is not blank. Back is hidden at the first question and next at the last,
     * which keeps backResult and nextResult inside the list.
     */
    private void setResult() {
        viewScriptTV.setText("Script");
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
        new DownloadImageTask(findViewById(R.id.img))
                .execute(Constant.IMG_LINK + questions.get(current).getImg());
        img.setVisibility(View.VISIBLE);
        questionTV.setVisibility(View.INVISIBLE);
        if (!questions.get(current).getDescription().trim().equals("")) {
            viewScriptTV.setVisibility(View.VISIBLE);
        } else {
            viewScriptTV.setVisibility(View.INVISIBLE);
        }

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

        // The first answer whose trimmed text equals the stored user answer gets R.color.multi, so
        // of two identical answer texts only the first is highlighted. If no answer matches,
        // nothing is highlighted.
        if (questions.get(current).getUserAnswer().equals(questions.get(current).getAnswer1().trim())) {
            answer1Btn.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.multi));
        } else if (questions.get(current).getUserAnswer().equals(questions.get(current).getAnswer2().trim())) {
            answer2Btn.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.multi));
        } else if (questions.get(current).getUserAnswer().equals(questions.get(current).getAnswer3().trim())) {
            answer3Btn.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.multi));
        } else if (questions.get(current).getUserAnswer().equals(questions.get(current).getAnswer4().trim())) {
            answer4Btn.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.multi));
        }

        // On a wrong pick the correct answer is also coloured R.color.vocab. For example, a pick
        // of answer2 with result equal to answer3 shows answer2 as multi, answer3 as vocab and the
        // text "Incorrect!". A right pick colours only that button.
        if (questions.get(current).getUserAnswer().equals(questions.get(current).getResult().trim())) {
            if (questions.get(current).getQuestion().trim().equals("")) {
                resultTV.setText("Question " + (current + 1) + ": Correct!");
            } else {
                resultTV.setText(questions.get(current).getQuestion() + ": Correct!");
            }
        } else {
            if (questions.get(current).getQuestion().trim().equals("")) {
                resultTV.setText("Question " + (current + 1) + ": Incorrect!");
            } else {
                resultTV.setText(questions.get(current).getQuestion() + ": Incorrect!");
            }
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
     * Steps back one question in review; setResult hides this control at index 0, so current does
     * not go below 0 through it.
     */
    public void backResult(View v) {
        current--;
        setResult();
    }

    /**
     * Steps forward one question; setResult hides this control at the last index.
     */
    public void nextResult(View v) {

        current++;
        setResult();

    }

    /**
     * Unlike onBackPressed this is a tap handler, but it does the same: stops the track if there
     * is one and opens the quiz menu.
     */
    public void exit(View v) {
        if (player != null) player.stop();
        startActivity(new Intent(MultipleListeningQuizzActivity.this, QuizzMenuActivity.class));

    }


    /**
     * Submit sends a report for the current question in the background; Close only dismisses the
     * dialog.
     */
    public void report(View v) {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Report")
                .setMessage("The question has the wrong content. Check again! Thank you for your support.")
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                })
                .setNegativeButton("Submit", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        new sendReport().execute();
                        dialog.dismiss();
                    }

                })
                .setCancelable(false)
                .show();


    }

    /**
     * The task downloads and decodes one image on a background thread. On any failure it stops the
     * player, if it is made yet, and returns null, and onPostExecute then offers a way back to the
     * menu.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap bitmap = null;
            try (InputStream in = new URL(urldisplay).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                if (player != null) player.stop();
                Log.e("Error", "Image loading error: " + e.getMessage());
                e.printStackTrace();
            }
            return bitmap;
        }

        protected void onPostExecute(Bitmap result) {
            // The download may finish after the screen is destroyed; showing a dialog then would
            // use a dead window.
            if (isDestroyed()) return;
            if (result == null) {
                new AlertDialog.Builder(MultipleListeningQuizzActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("Warning")
                        .setMessage("Can't load the  image, please try again for contact administrator via email support@quizapp.example for further support")
                        .setPositiveButton("Close", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(MultipleListeningQuizzActivity.this, QuizzMenuActivity.class));
                            }

                        })
                        .show();
            }
            // Also runs on failure, so a null bitmap clears the image view.
            bmImage.setImageBitmap(result);
        }
    }

    /**
     * Reports the question by packing the quiz id and the index current into one query value. For
     * example, quizzId 12 and current 3 give "?question=quizz12question3". The response is only
     * logged, and any exception is dropped.
     */
    private class sendReport extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            HttpHandler sh = new HttpHandler();
            try {
                String result = sh.makeServiceCall(Constant.GET_REPORT_URL + "?question=quizz" + quizzId + "question" + current);
                Log.d("resul", result);
            } catch (Exception e) {

            }
            return null;
        }
    }

    /**
     * Loads the quiz while a non-cancelable progress dialog blocks the screen. In onPostExecute it
     * either warns that there is no content or shows the first question and starts the countdown.
     */
    private class getQuestions extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A dialog left by an earlier run is dismissed before a new one replaces the field.
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            pDialog = new ProgressDialog(MultipleListeningQuizzActivity.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(Void... params) {
            HttpHandler sh = new HttpHandler();
            // A null response takes the else branch below, which logs it and shows a toast on the
            // UI thread.
            String jsonStr = sh.makeServiceCall(Constant.GET_QUESTIONS_URL + "?quizzId=" + quizzId);
            Log.e("Error", "Response from url: " + jsonStr);
            if (jsonStr != null) {
                try {
                    questionsJson = new JSONArray(jsonStr);
                    // Each element must have all eight string fields. A missing one throws, which
                    // ends the loop, but the questions added before it stay in the list.
                    for (int i = 0; i < questionsJson.length(); i++) {
                        questionJson = questionsJson.getJSONObject(i);
                        question = questionJson.getString("question");
                        answer1 = questionJson.getString("answer1");
                        answer2 = questionJson.getString("answer2");
                        answer3 = questionJson.getString("answer3");
                        answer4 = questionJson.getString("answer4");
                        result = questionJson.getString("result");
                        description = questionJson.getString("description");
                        imgUrl = questionJson.getString("img");

                        multipleQuestion = new MultipleListeningQuestion(question, answer1, answer2, answer3, answer4, result, description, imgUrl);

                        questions.add(multipleQuestion);

                    }
                } catch (final JSONException e) {
                    Log.e("Error", "Json parsing error: " + e.getMessage());
                    // Toasts must be shown on the UI thread, so the message is posted from the
                    // worker thread.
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
            // The result may arrive after the screen is destroyed, and then nothing is shown.
            if (isDestroyed()) return;
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }


            // An empty list, from a failed request, a parse error on the first element or an empty
            // array, leads to a dialog offering the menu or the store page.
            if (questions.size() == 0) {
                new AlertDialog.Builder(MultipleListeningQuizzActivity.this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("Warning")
                        .setMessage("Editing the content, please comeback later.")
                        .setPositiveButton("Back", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(MultipleListeningQuizzActivity.this, QuizzMenuActivity.class));
                            }

                        })

                        .setNegativeButton("Update App", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=" + getPackageName())));
                                dialog.dismiss();
                            }
                        })

                        .setCancelable(false)
                        .show();
            } else {
                nextQuestion();
                if (time != 0) {
                    // Counts down time seconds with a tick each second. For example, time 90
                    // starts at 90000 ms.
                    timer = new CountDownTimer(time * 1000, 1000) {
                        public void onTick(long millisUntilFinished) {
                            // Once submitted, the display stops updating and onFinish does
                            // nothing, but the timer itself keeps running until the screen is
                            // destroyed.
                            if (!isSubmit) {
                                // At 75000 ms remaining: hours are 0, minutes are toMinutes(75000
                                // % 3600000) = 1, and seconds are 75 % 60 = 15. Each part goes
                                // through CommonUtil.formatTimeNumber before being joined with
                                // colons.
                                hour = TimeUnit.MILLISECONDS.toHours(millisUntilFinished);
                                minute = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished % (1000 * 60 * 60));
                                second = (millisUntilFinished / 1000) % 60;
                                timeTV.setText(CommonUtil.formatTimeNumber(hour + "") + ":" + CommonUtil.formatTimeNumber(minute + "") + ":" + CommonUtil.formatTimeNumber(second + ""));
                            }
                        }

                        // Submits only if the user has not already finished; submit runs before
                        // the text change, so "Time !" replaces the last shown time.
                        public void onFinish() {
                            if (!isSubmit) {
                                submit();
                                timeTV.setText("Time !");

                            }
                        }
                    }.start();
                }

            }
        }
    }

    /**
     * Builds and prepares the player for the quiz's audio file while a non-cancelable dialog is
     * shown; the result reports whether that worked.
     */
    private class LoadMP3 extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mp3Dialog != null && mp3Dialog.isShowing()) {
                mp3Dialog.dismiss();
            }
            mp3Dialog = new ProgressDialog(MultipleListeningQuizzActivity.this);
            mp3Dialog.setMessage("Please wait for loading.");
            mp3Dialog.setCancelable(false);
            mp3Dialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                player = new MediaPlayer();
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.setDataSource(Constant.MP3_LINK + mp3Url);
                // prepare blocks this background thread until the stream is ready. The listeners
                // are attached only after it has returned.
                player.prepare();
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mp) {

                    }
                });
                player.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                    /**
                     * Callback to be invoked when an error has happened
                     * during an asynchronous operation.
                     */
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        return false;
                    }
                });
                // After submit the track loops from the start. Before submit it is parked at its
                // full duration, which pause and next5s then refuse to restart.
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (isSubmit) {
                            player.pause();
                            player.seekTo(0);
                            player.start();
                        } else {
                            player.seekTo(player.getDuration());
                        }
                    }
                });
            } catch (Exception ex) {
                // Any failure, such as a bad address or no connection, gives false; onPostExecute
                // then offers the way back to the menu.
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Skips the dialog work once the screen is destroyed, as the other tasks do.
            if (isDestroyed()) return;
            if (mp3Dialog.isShowing()) {
                mp3Dialog.dismiss();
            }


            if (!result) {
                new AlertDialog.Builder(MultipleListeningQuizzActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("Warning")
                        .setMessage("Can't load the listening file, please try again for contact administrator via email support@quizapp.example for further support")
                        .setPositiveButton("Close", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(MultipleListeningQuizzActivity.this, QuizzMenuActivity.class));
                            }

                        })

                        .show();
            }
        }
    }

}

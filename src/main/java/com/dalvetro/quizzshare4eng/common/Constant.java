package com.dalvetro.quizzshare4eng.common;

public class Constant {

    /**
     * These are the shared-preferences file name and the keys stored in it; renaming one orphans
     * values already saved under the old key.
     */
    public static String PREFERENCE_NAME = "QuizzShare";
    public static String TYPE_PREFERENCE = "type";
    public static String PAGE_PREFERENCE = "page";
    public static String POSITION_PREFERENCE = "position";
    public static String INTERSTITIAL_ADS_PREFERENCE = "interstitialAds";
    public static String CATEGORY_PREFERENCE = "category";

    public static String QUIZZ_EXTRA = "quizz";
    public static String QUIZZ_MP3_URL_EXTRA = "quizzMp3URL";


    public static String QUIZZ_TIME_EXTRA = "quizzTime";
    /**
     * The URL constants below are concatenated once, when the class initializes, so assigning a
     * new HOST_NAME at run time leaves them pointing at the old host.
     * The system property quizz.host, when set at start, takes the place of the default host.
     */
    public static String HOST_NAME = System.getProperty("quizz.host", "http://api-server.example");
    public static String GET_QUIZZES_URL = HOST_NAME + "/quizz-webservice/getQuizzes";
    public static String GET_QUESTIONS_URL = HOST_NAME + "/quizz-webservice/getQuestions";
    public static String GET_BLANK_QUESTIONS_URL = HOST_NAME + "/quizz-webservice/getBlankQuestions";
    public static String GET_REPORT_URL = HOST_NAME + "/quizz-webservice/report";

    /**
     * Both links end with a slash, so a file name can be appended directly to form the full
     * resource address.
     */
    public static String MP3_LINK = HOST_NAME + "/quizz-source/mp3/";
    public static String IMG_LINK = HOST_NAME + "/quizz-source/img/";

    /**
     * Quiz types are matched as plain strings.
     */
    public static String QUIZZ_TYPE_MULTIPLE = "MULTIPLE";
    public static String QUIZZ_TYPE_MULTIPLE_LISTENING = "MULTIPLE_LISTENING";
    public static String QUIZZ_TYPE_MULTIPLE_READING = "MULTIPLE_READING";
    public static String QUIZZ_TYPE_BLANK = "ENG_BLANK";
    public static String ADS_APP_ID = "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX";
    public static String ADS_BANNER_ID = "";
    public static String ADS_INTERTSTITIAL_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public static String SHARE_TITLE = "JLPT N4 Practice Quiz";
    public static String PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=com.dalvetro.quizzshare4eng";
    public static Integer READING_RANDOM_ADS_NUMBER = 3;
    public static Integer CATEGORY_ID = 2;
}

/*
 * Shows the quiz type labels from R.array.quizz_types. On a tap it saves the matching type code to
 * shared preferences, then opens the quiz menu, which reads that code back in its onCreate.
 */
package com.dalvetro.quizzshare4eng;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dalvetro.quizzshare4eng.common.Constant;

public class TypeMenuActivity extends AppCompatActivity {
    /**
     * The quiz types in the order of their labels in R.array.quizz_types.
     */
    private static final String[] TYPES = {Constant.QUIZZ_TYPE_MULTIPLE, Constant.QUIZZ_TYPE_MULTIPLE_READING,
            Constant.QUIZZ_TYPE_MULTIPLE_LISTENING, Constant.QUIZZ_TYPE_BLANK};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.type_menu);
        ListView typeLV = findViewById(R.id.typeLV);
        typeLV.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.quizz_types)));
        typeLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The quiz menu reads the chosen type back from the preferences.
                SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(Constant.PREFERENCE_NAME, MODE_PRIVATE).edit();
                // TYPES[position] depends on the label array having the same order and at most
                // four entries; a tap on a fifth label would throw ArrayIndexOutOfBoundsException.
                editor.putString(Constant.TYPE_PREFERENCE, TYPES[position]);
                // commit writes before startActivity, so the value is already stored when
                // QuizzMenuActivity reads it.
                editor.commit();
                startActivity(new Intent(TypeMenuActivity.this, QuizzMenuActivity.class));
            }
        });
    }
}

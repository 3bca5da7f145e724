/*
 * The main screen: a tap on Search starts SearchActivity with the keyword field's text as the
 * "keyword" extra. The text is read at tap time, so an empty field sends an empty string.
 */
package com.elvirio;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        EditText keyword = findViewById(R.id.keyword);
        findViewById(R.id.search).setOnClickListener(v -> startActivity(new Intent(this, SearchActivity.class)
                .putExtra("keyword", keyword.getText().toString())));
    }
}

/*
 * Pre-fills the input from the "code" extra, and on submit returns the trimmed text with RESULT_OK
 * and closes; the code is not checked beyond being non-empty.
 */
package com.tormelin.bookshelf.usergrade;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.tormelin.R;
import com.tormelin.frame.activity.BaseActivity;

/**
 * Asks for a code (extra "code" fills it in); confirming returns it as the result's "code".
 */
public class CodeCheckActivity extends BaseActivity {
    public static final String EXTRA_CODE = "code";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_code_check);
        final EditText input = findViewById(R.id.code_input);
        // With no extra, the text is null and the field starts empty.
        input.setText(getIntent().getStringExtra(EXTRA_CODE));
        findViewById(R.id.code_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = input.getText().toString().trim();
                // Input that is only whitespace trims to "", so the tap is ignored with no message
                // and the screen stays open; " 1234 " is returned as "1234".
                if (!code.isEmpty()) {
                    setResult(RESULT_OK, new Intent().putExtra(EXTRA_CODE, code));
                    finish();
                }
            }
        });
    }
}

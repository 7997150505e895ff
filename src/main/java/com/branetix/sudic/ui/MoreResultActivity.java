package com.branetix.sudic.ui;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.branetix.sudic.R;
import com.branetix.sudic.common.Common;
import com.branetix.sudic.ui.gridview.TextGridView;

/**
 * Lists the other words of the last result; a tap looks one up on the main screen and closes.
 */
public class MoreResultActivity extends AppCompatActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_result);

        TextGridView contentGridView = findViewById(R.id.contentGridView);
        contentGridView.setDataSource(Common.activity_.last_find_result_.moreWords);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backBtn) {
            finish();
        }
    }
}

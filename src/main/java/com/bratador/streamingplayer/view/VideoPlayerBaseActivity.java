/*
 * Keeps the screen from turning off while an activity extending it is shown, by adding
 * FLAG_KEEP_SCREEN_ON to its window in onCreate.
 */
package com.bratador.streamingplayer.view;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.Nullable;

public class VideoPlayerBaseActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // for prevent Screen off/Sleep
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}

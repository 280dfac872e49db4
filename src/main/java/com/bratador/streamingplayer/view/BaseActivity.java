/*
 * Gives subclasses one analytics manager, fetched from AnalyticsManager.getInstance on first use
 * and reused for later calls.
 */
package com.bratador.streamingplayer.view;

import androidx.appcompat.app.AppCompatActivity;

import com.bratador.streamingplayer.manager.AnalyticsManager;

public class BaseActivity extends AppCompatActivity {

    private AnalyticsManager mAnalyticsManager;

    protected AnalyticsManager getAnalyticsManager() {
        if(mAnalyticsManager == null) {
            mAnalyticsManager = AnalyticsManager.getInstance(this);
        }
        return mAnalyticsManager;
    }
}

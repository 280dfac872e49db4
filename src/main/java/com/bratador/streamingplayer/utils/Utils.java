/*
 * Shows a short toast with the given text in the given context.
 */
package com.bratador.streamingplayer.utils;

import android.content.Context;
import android.widget.Toast;

public class Utils {

    public static void showToastTips(Context context, String tips) {
        Toast.makeText(context, tips, Toast.LENGTH_SHORT).show();
    }
}

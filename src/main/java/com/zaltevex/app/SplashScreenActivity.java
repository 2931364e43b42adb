/*
 * After the base view setup, this splash screen waits 2000 ms on the main thread, then starts the
 * player with a fade transition.
 */
package com.zaltevex.app;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;

@SuppressLint("CustomSplashScreen")
public final class SplashScreenActivity extends BaseSplashActivity {
    @Override
    public void configureView() {
        super.configureView();
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            super.startBALPlayer();
            overridePendingTransition(com.talvafen.commons.R.anim.fade_in, android.R.anim.fade_out);
        }, 2000);
    }
}

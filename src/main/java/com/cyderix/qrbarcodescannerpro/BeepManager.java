/*
 * Reads the beep setting from the AppSettingsData singleton on every call, so a change takes
 * effect at the next scan, while the vibration does not depend on any setting.
 */
package com.cyderix.qrbarcodescannerpro;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;

/**
 * Tells the user that a code was found: a short beep while the beep setting is on, and a short
 * vibration.
 */
public class BeepManager {
    private static final int BEEP_MILLIS = 150;
    private static final long VIBRATE_MILLIS = 200L;

    private final Context mContext;

    public BeepManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public void playBeepSoundAndVibrate() {
        if (AppSettingsData.getInstance(mContext).getIsEnableBeep()) {
            ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
            toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_MILLIS);
            // The generator is made per beep and released on the main looper after 300 ms, twice
            // the 150 ms tone, so the tone can finish before it is freed.
            new Handler(Looper.getMainLooper()).postDelayed(toneGenerator::release, BEEP_MILLIS * 2);
        }
        Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(VIBRATE_MILLIS);
        }
    }
}

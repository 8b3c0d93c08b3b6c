/*
 * Holds one shared ToneGenerator on the alarm stream at full volume. init creates it once,
 * speaktext plays a one-second alert tone while it exists, and clear releases it so that a later
 * init makes a new one.
 */
package com.normevik.modulebase.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * The warning sound of an alarm.
 */
public class WarmSoundUnit {
    private static final WarmSoundUnit sInstance = new WarmSoundUnit();
    private ToneGenerator mTone;

    public static WarmSoundUnit getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        if (mTone == null) {
            mTone = new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME);
        }
    }

    /** Plays the warning once. */
    public void speaktext() {
        if (mTone != null) {
            mTone.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 1000);
        }
    }

    public void clear() {
        if (mTone != null) {
            mTone.release();
            mTone = null;
        }
    }
}

package jp.co.weltalin.android.voice.ui.internal;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.VibrationEffect;
import android.os.Vibrator;

import jp.co.weltalin.android.voice.ui.VoiceConfig;

/**
 * Sound and vibration of the voice screen: a jingle from the config's raw ids and a short
 * vibration for start, success, failure and cancel, each only when the config enables it.
 */
public class VoiceFeedback {
    private static final long[] START_PATTERN = {0, 40};
    private static final long[] SUCCESS_PATTERN = {0, 40, 80, 40};
    private static final long[] FAILURE_PATTERN = {0, 120};
    private static final long[] CANCEL_PATTERN = {0, 60};

    private final Context context;
    private final VoiceConfig config;
    private SoundPool soundPool;
    private int startSound;
    private int successSound;
    private int errorSound;
    private int cancelSound;

    public VoiceFeedback(Context context, VoiceConfig config) {
        this.context = context.getApplicationContext();
        this.config = config;
    }

    /** Loads the config's jingles; a jingle id of 0 stays silent. */
    public void applySoundIds() {
        release();
        soundPool = new SoundPool.Builder()
                .setMaxStreams(1)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build())
                .build();
        startSound = load(config.getStartJingleId());
        successSound = load(config.getSuccessJingleId());
        errorSound = load(config.getErrorJingleId());
        cancelSound = load(config.getCancelJingleId());
    }

    private int load(int resId) {
        return resId == 0 ? 0 : soundPool.load(context, resId, 1);
    }

    public void release() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }

    private void play(int soundId) {
        if (config.isSoundEnabled() && soundPool != null && soundId != 0) {
            soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
        }
    }

    private void vibrate(long[] pattern) {
        if (!config.isVibrationEnabled()) {
            return;
        }
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(VibrationEffect.createWaveform(pattern, -1));
        }
    }

    public void playStartSound() { play(startSound); }
    public void playSuccessSound() { play(successSound); }
    public void playFailureSound() { play(errorSound); }
    public void playCancelSound() { play(cancelSound); }
    public void vibrateStart() { vibrate(START_PATTERN); }
    public void vibrateSuccess() { vibrate(SUCCESS_PATTERN); }
    public void vibrateFailure() { vibrate(FAILURE_PATTERN); }
    public void vibrateCancel() { vibrate(CANCEL_PATTERN); }
}

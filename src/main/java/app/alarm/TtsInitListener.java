/*
 * Registered with a TextToSpeech engine, it is called back once with the start-up status and
 * reports success to the alarm.
 */
package app.alarm;

import android.speech.tts.TextToSpeech;

import java.util.Locale;

/** Marks the alarm's speech ready, in Korean, once the engine has started. */
public class TtsInitListener implements TextToSpeech.OnInitListener {
    private final ArrivalAlarm alarm;

    public TtsInitListener(ArrivalAlarm alarm) {
        this.alarm = alarm;
    }

    @Override
    public void onInit(int status) {
        // The engine is read from the alarm at callback time; if that field is null by then,
        // ttsReady is left untouched.
        TextToSpeech tts = alarm.tts;
        // On a failed start ttsReady keeps its previous value.
        if (status == TextToSpeech.SUCCESS && tts != null) {
            tts.setLanguage(Locale.KOREAN);
            alarm.ttsReady = true;
        }
    }
}

/*
 * Sets the given speaker's ready flag only on SUCCESS; any other status leaves the flag unchanged,
 * so speak keeps returning early.
 */
package app.dictionary;

import android.speech.tts.TextToSpeech;

public class TtsInitListener implements TextToSpeech.OnInitListener {

    public final TtsSpeaker speaker;

    public TtsInitListener(TtsSpeaker speaker) {
        this.speaker = speaker;
    }

    @Override public void onInit(int status)
    {
        if(status == TextToSpeech.SUCCESS)
            speaker.ready = true;
    }
}

package app.dictionary;

import android.content.Context;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Locale;

public class TtsSpeaker {

    public TextToSpeech tts = null;
    public boolean ready = false;
    public Context context;

    public void speak(String text)
    {
        // Set by TtsInitListener. Before a successful init, calls do nothing.
        if(!ready)
            return;

        try {

            Locale FL = Locale.US;
            boolean bClean = true;
            try {
                // Null or empty text produces no speech and no message.
                bClean = text == null || text.length() < 1;
            } catch (Exception ex) {
                bClean = true;
            }

            if (!bClean) {

                // Keep only the part inside braces, if any
                int ITx = text.indexOf('{');
                int ITy = text.indexOf('}');
                // Example: "a {go} b" becomes "go". A '}' before the '{' leaves the text
                // unchanged.
                if (ITx >= 0 && ITy > ITx)
                    text = text.substring(ITx + 1, ITy);

                ITx = text.indexOf('(');
                // The cut also drops a space before '(', so "run (v)" and "run(v)" become "run". A
                // '(' at index 0 is not cut.
                if (ITx > 0)
                    text = text.substring(0, text.charAt(ITx - 1) == ' ' ? ITx - 1 : ITx);

                // Removes every digit 0-9 from the text.
                for (int i = 9; i >= 0; i--)
                    text = text.replace(String.valueOf(i), "");

                text = text.replace(",", " ");
                text = text.replace("+", " ");
                text = text.replace("-", " ");
                text = text.replace(".", " ");
                text = text.replace("/", " or ");
                // Expand dictionary abbreviations so they are read out in full
                text = text.replace(" sth ", " some thing ");
                text = text.replace(" sb ", " some body ");
                // Runs after the " sb " replacement. This does not clash, because " sb's " never
                // contains " sb " followed by a space.
                text = text.replace(" sb's ", " some bodies ");
                if (text.endsWith(" sth")) {
                    // replace() affects every " sth" in the text, not only the trailing one.
                    text = text.replace(" sth", " some thing");
                }
                if (text.endsWith(" sb")) {
                    text = text.replace(" sb", " some body");
                }

                // Tries locales in order US, UK, then ENGLISH. The first one the engine supports
                // wins.
                int RR = tts.setLanguage(FL);
                if (RR == TextToSpeech.LANG_MISSING_DATA || RR == TextToSpeech.LANG_NOT_SUPPORTED) {
                    // Try the other English locale (UK or US)
                    if (FL.equals(Locale.US))
                        FL = Locale.UK;
                    else
                        FL = Locale.US;
                    RR = tts.setLanguage(FL);
                    if (RR == TextToSpeech.LANG_MISSING_DATA || RR == TextToSpeech.LANG_NOT_SUPPORTED) {
                        // Try generic English
                        FL = Locale.ENGLISH;
                        RR = tts.setLanguage(FL);
                        if (RR == TextToSpeech.LANG_MISSING_DATA || RR == TextToSpeech.LANG_NOT_SUPPORTED) {
                            Toast.makeText(context, "خطا در فراخوانی نرم افزار متن به گفتار - لطفا به بخش تنظیمات تلفن همراه خود مراجعه نمایید.", Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                }

                if (Build.VERSION.SDK_INT >= 21) {
                    String utteranceId = this.hashCode() + "";
                    // QUEUE_FLUSH drops any speech still queued. The utterance id comes from this
                    // object's hash code.
                    tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
                } else {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MessageId");
                    tts.speak(text, TextToSpeech.QUEUE_FLUSH, map);
                }
            }

        } catch (Exception ex1) {

            // Any exception during cleanup or speaking shows the same message as an unsupported
            // language.
            Toast.makeText(context, "خطا در فراخوانی نرم افزار متن به گفتار - لطفا به بخش تنظیمات تلفن همراه خود مراجعه نمایید.", Toast.LENGTH_LONG).show();
        }
    }

}

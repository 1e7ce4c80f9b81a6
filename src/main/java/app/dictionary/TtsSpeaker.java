/*
 * Cleans dictionary text into speakable English and reads it with the engine held in tts. Callers
 * must assign tts and context, and the init listener must set ready; until then, speak returns
 * without doing anything. The locale falls back from US to UK to generic English. If none is
 * usable, or any step throws, a long toast is shown instead.
 */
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
        if(!ready)
            return;

        try {

            Locale locale = Locale.US;
            boolean isEmpty = true;
            try {
                // Null or zero-length text skips speaking without showing a toast.
                isEmpty = text == null || text.length() < 1;
            } catch (Exception ex) {
                isEmpty = true;
            }

            if (!isEmpty) {

                // Keep only the part inside braces, if any
                int open = text.indexOf('{');
                int close = text.indexOf('}');
                // Example: "a{go}b" becomes "go". A '}' that comes before '{' leaves the text
                // whole.
                if (open >= 0 && close > open)
                    text = text.substring(open + 1, close);

                open = text.indexOf('(');
                // The cut also drops a space before '(', so "run (v)" and "run(v)" become "run". A
                // '(' at index 0 is not cut.
                if (open > 0)
                    text = text.substring(0, text.charAt(open - 1) == ' ' ? open - 1 : open);

                // Strips every digit, so "run2" becomes "run".
                for (int i = 9; i >= 0; i--)
                    text = text.replace(String.valueOf(i), "");

                // For example, "well-known." becomes "well known ".
                text = text.replace(",", " ");
                text = text.replace("+", " ");
                text = text.replace("-", " ");
                text = text.replace(".", " ");
                // For example, "yes/no" becomes "yes or no".
                text = text.replace("/", " or ");
                // Expand dictionary abbreviations so they are read out in full
                text = text.replace(" sth ", " some thing ");
                text = text.replace(" sb ", " some body ");
                text = text.replace(" sb's ", " some bodies ");
                // Example: "do sth" becomes "do some thing".
                if (text.endsWith(" sth")) {
                    text = text.replace(" sth", " some thing");
                }
                if (text.endsWith(" sb")) {
                    text = text.replace(" sb", " some body");
                }

                // The engine's current language is reset on every call before speaking.
                int result = tts.setLanguage(locale);
                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    // Try the other English locale (UK or US)
                    if (locale.equals(Locale.US))
                        locale = Locale.UK;
                    else
                        locale = Locale.US;
                    result = tts.setLanguage(locale);
                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        // Try generic English
                        locale = Locale.ENGLISH;
                        result = tts.setLanguage(locale);
                        if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                            // No locale worked, so the method returns without speaking.
                            Toast.makeText(context, "خطا در فراخوانی نرم افزار متن به گفتار - لطفا به بخش تنظیمات تلفن همراه خود مراجعه نمایید.", Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                }

                // API 21 and later take a Bundle and an utterance id, here this object's hash
                // code. QUEUE_FLUSH drops any speech still queued, so a new word cuts off the
                // previous one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    String utteranceId = this.hashCode() + "";
                    tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
                } else {
                    HashMap<String, String> map = new HashMap<String, String>();
                    // Older APIs receive the utterance id through the params map instead.
                    map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MessageId");
                    tts.speak(text, TextToSpeech.QUEUE_FLUSH, map);
                }
            }

        } catch (Exception ex) {

            Toast.makeText(context, "خطا در فراخوانی نرم افزار متن به گفتار - لطفا به بخش تنظیمات تلفن همراه خود مراجعه نمایید.", Toast.LENGTH_LONG).show();
        }
    }

}

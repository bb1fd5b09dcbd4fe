// Stand-in for Vosk speech recognition (org.vosk.android): the microphone. A run or test "says" text with the
// static hear(text); the listening service hands it to its listener as Vosk JSON.
package org.vosk.android;

import org.vosk.Recognizer;

public class SpeechService {
    private static SpeechService listening;
    private RecognitionListener listener;

    public SpeechService(Recognizer recognizer, float sampleRate) {
    }

    public void startListening(RecognitionListener listener) {
        this.listener = listener;
        listening = this;
    }

    public void stop() {
        listener = null;
        if (listening == this) listening = null;
    }

    public void shutdown() {
        stop();
    }

    /**
     * Spoken text: {"partial" : text} and then, unless the listener stopped the service, {"text" : text} go to
     * the listening listener on the caller's thread. False when no service is listening.
     */
    public static boolean hear(String text) {
        SpeechService service = listening;
        if (service == null) return false;
        service.listener.onPartialResult("{\"partial\" : \"" + text + "\"}");
        if (service.listener != null) service.listener.onResult("{\"text\" : \"" + text + "\"}");
        return true;
    }
}

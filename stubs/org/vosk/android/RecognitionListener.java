// Stand-in for Vosk speech recognition (org.vosk.android): receives hypotheses as Vosk JSON.
package org.vosk.android;

public interface RecognitionListener {
    void onPartialResult(String hypothesis);

    void onResult(String hypothesis);

    void onFinalResult(String hypothesis);

    void onError(Exception exception);

    void onTimeout();
}

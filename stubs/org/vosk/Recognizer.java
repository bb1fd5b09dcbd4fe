// Stand-in for Vosk speech recognition (org.vosk): a recognizer of a model at a sample rate.
package org.vosk;

public class Recognizer {
    public Recognizer(Model model, float sampleRate) {
    }
}

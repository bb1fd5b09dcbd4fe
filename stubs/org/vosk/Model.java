// Stand-in for Vosk speech recognition (org.vosk): the speech model in the folder at path. The stand-in
// recognizes nothing itself; SpeechService.hear supplies the text.
package org.vosk;

public class Model {
    public Model(String path) {
    }

    /** Frees the model; the stand-in holds nothing to free. */
    public void close() {
    }
}

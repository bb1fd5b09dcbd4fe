// Stand-in for Vosk speech recognition (org.vosk.android): unpacks a model bundled in the app's assets.
package org.vosk.android;

import android.content.Context;
import android.content.res.AssetManager;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageService {
    /** Copies assets/source (a file or folder; nothing when absent) to files/target and returns that path. */
    public static String sync(Context context, String source, String target) throws IOException {
        File dir = new File(context.getFilesDir(), target);
        copy(context.getAssets(), source, dir);
        return dir.getAbsolutePath();
    }

    private static void copy(AssetManager assets, String source, File target) throws IOException {
        String[] names = assets.list(source);
        if (names != null && names.length > 0) {
            for (String name : names) copy(assets, source + "/" + name, new File(target, name));
            return;
        }
        InputStream in;
        try {
            in = assets.open(source);
        } catch (FileNotFoundException e) {
            return;
        }
        target.getParentFile().mkdirs();
        try (InputStream input = in; OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
    }
}

// Host side of Nordic's DFU library (no.nordicsemi.android.dfu 2.3.0) under Robolectric: the working
// directory an Android app process has. ArchiveInputStream names each entry of the DFU package by
// resolving it against the working directory (validateFilename(name, ".")) and cutting the leading
// '/'; in an app process, which runs in "/", "manifest.json" stays "manifest.json". The JVM that
// runs the tests works in the project directory, where the same call gives
// "work/main/manifest.json", so the library finds neither the manifest nor the image and
// DfuService reports DFU FILE ERROR. This shadow hands the library's own check the names as an app
// process resolves them (against "/"); named in robolectric.properties, so every test and the start
// command have it.
package standin.dfu;

import static org.robolectric.util.reflector.Reflector.reflector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.io.IOException;

@Implements(className = ShadowArchiveInputStream.CLASS_NAME, isInAndroidSdk = false)
public class ShadowArchiveInputStream {
    static final String CLASS_NAME = "no.nordicsemi.android.dfu.internal.ArchiveInputStream";
    /** An Android app process's working directory. */
    private static final String APP_WORKING_DIR = "/";

    @RealObject
    private Object realArchive;

    @Implementation
    protected String validateFilename(String filename, String intendedDir) throws IOException {
        return reflector(ArchiveReflector.class, realArchive)
                .validateFilename(inAppProcess(filename), inAppProcess(intendedDir));
    }

    private static String inAppProcess(String path) {
        File file = new File(path);
        return file.isAbsolute() ? path : new File(APP_WORKING_DIR, path).getPath();
    }

    @ForType(className = CLASS_NAME)
    interface ArchiveReflector {
        @Direct
        String validateFilename(String filename, String intendedDir) throws IOException;
    }
}

package rikka.core.os;

import android.os.Build;
import android.os.CancellationSignal;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Executor;

public class FileUtils {
    /**
     * 拷贝文件。如果当前系统版本不支持该功能，则使用Java的方式替代。
     */
    public static long copy(File in, File out) throws IOException {
        return copy(in, out, null, null, null);
    }

    @SuppressWarnings("deprecation")
    public static long copy(File in, File out,
            @Nullable CancellationSignal signal, @Nullable Executor executor,
            @Nullable ProgressListener listener)
            throws IOException {
        // try-with-resources closes both streams even when the copy throws or is cancelled.
        // FileOutputStream truncates an existing out file before copying.
        try (FileInputStream inStream = new FileInputStream(in);
            FileOutputStream outStream = new FileOutputStream(out)) {
            return copy(inStream, outStream, signal, executor, listener);
        }
    }

    /**
     * 拷贝文件。如果当前系统版本不支持该功能，则使用Java的方式替代。
     */
    public static long copy(InputStream in, OutputStream out) throws IOException {
        return copy(in, out, null, null, null);
    }

    /**
     * 拷贝文件。如果当前系统版本不支持该功能，则使用Java的方式替代。
     */
    @SuppressWarnings("deprecation")
    public static long copy(InputStream in, OutputStream out,
            @Nullable CancellationSignal signal, @Nullable Executor executor,
            @Nullable ProgressListener listener)
            throws IOException {
        // The platform copy works on file descriptors and exists only from Android Q (API 29).
        // Other streams and older versions use the buffered loop below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && in instanceof FileInputStream && out instanceof FileOutputStream) {
            return android.os.FileUtils.copy(((FileInputStream) in).getFD(), ((FileOutputStream) out).getFD(),
                    signal, executor, listener != null ? listener::onProgress : null);
        }
        else {
            return copyInternalUserspace(in, out, signal, executor, listener);
        }
    }

    /**
     * The minimum amount of bytes to transfer before calling checkpoint.
     */
    private static final long COPY_CHECKPOINT_BYTES = 524288;

    /**
     * Copies data from a source stream to destination stream, using temporary
     * buffers in userspace.
     *
     * @param listener to receive periodic progress updates about
     * how many bytes have been copied, and to cancel the operation
     * by throwing a {@link RuntimeException}.
     * @param signal to signal if the copy should be cancelled early.
     * @param executor that listener events should be delivered via.
     */
    private static long copyInternalUserspace(InputStream in, OutputStream out,
            @Nullable CancellationSignal signal, @Nullable Executor executor,
            @Nullable ProgressListener listener)
            throws IOException {

        long progress = 0;
        long checkpoint = 0;
        // Cancellation and progress are checked every 524288 bytes (512 × 1024). With a full
        // 8192-byte buffer, that is once every 64 reads rather than after each read.
        byte[] buffer = new byte[8192];

        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            progress += n;

            checkpoint += n;
            if (checkpoint >= COPY_CHECKPOINT_BYTES) {
                // The counter is reset, not reduced by the threshold, so bytes past the threshold
                // do not carry over to the next checkpoint.
                checkpoint = 0;

                if (signal != null) {
                    // Throws OperationCanceledException. Bytes already written to out stay there.
                    signal.throwIfCanceled();
                }
                // Progress is delivered only when both executor and listener are given. A listener
                // without an executor receives nothing on this path.
                if (executor != null && listener != null) {
                    // Copied into a final local because the lambda runs later on the executor
                    // while progress keeps growing.
                    final long progressSnapshot = progress;
                    executor.execute(() -> {
                        listener.onProgress(progressSnapshot);
                    });
                }
            }
        }

        // A final report always follows the loop, so the listener sees the total even for copies
        // under 512 KiB or for empty input (0).
        if (executor != null && listener != null) {
            final long progressSnapshot = progress;
            executor.execute(() -> {
                listener.onProgress(progressSnapshot);
            });
        }
        return progress;
    }

    public interface ProgressListener {
        void onProgress(long progress);
    }
}

/*
 * Checks the result codes FileUploader reports to its callback. Code 2 arrives before the call
 * returns when the path is null or names no file. Code 3 arrives from the upload thread when the
 * upload itself fails.
 */
package com.quamelio.pengchat.upload;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileUploaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Code 2 at once for a missing file, code 3 from the upload thread when the upload fails. */
    @Test
    public void failuresReachTheCallbackWithTheirCodes() throws Exception {
        // The queue has room for four codes and three are expected; add would throw if it ever
        // filled.
        final BlockingQueue<Integer> codes = new ArrayBlockingQueue<Integer>(4);
        FileUploader uploader = FileUploader.getInstance();
        uploader.setCallback(new UploadCallback() {
            @Override
            public void onUploadResult(int resultCode, String message) {
                codes.add(resultCode);
            }
        });
        uploader.uploadFilePath(null, "file", "https://img.invalid/up", null);
        // poll without a timeout returns null unless the callback has already run, so the code
        // must arrive before uploadFilePath returns.
        assertEquals(Integer.valueOf(2), codes.poll());
        uploader.uploadFilePath(new File(tmp.getRoot(), "none.jpg").getPath(), "file", "https://img.invalid/up", null);
        assertEquals(Integer.valueOf(2), codes.poll());
        // An empty but existing file passes the file check, so the failure comes from the
        // unsupported URL scheme during the upload.
        File photo = tmp.newFile("a.jpg");
        uploader.uploadFilePath(photo.getPath(), "file", "no-such-scheme://x/up", null);
        // The upload runs on another thread, so this poll waits up to 10 s.
        assertEquals(Integer.valueOf(3), codes.poll(10, TimeUnit.SECONDS));
    }
}

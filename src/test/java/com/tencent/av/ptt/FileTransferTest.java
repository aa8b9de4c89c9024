/*
 * Tests FileTransfer's upload and download of voice files against a local server. The server
 * stores uploads sent under /ptt/upload/ and serves them back at /ptt/file/. Each call hands the
 * transfer a Result, whose onCompleted records the code and URL and counts down a latch. await()
 * then blocks for up to 20 seconds. A code of 0 means success, and the tests pin the nonzero code
 * for each kind of failure.
 */
package com.tencent.av.ptt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FileTransferTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final StandInServer server = StandInServer.start();

    /** What onCompleted was called with. */
    static class Result implements PttListener.UploadFileListener, PttListener.DownloadFileListener {
        /**
         * Counted down once per call, so the test can block until the transfer thread reports.
         */
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * Written before countDown, so the values are visible to the test thread after await
         * returns.
         */
        int code;
        String url;

        @Override
        public void onCompleted(int code, String filePath, String fileUrl, int timeMs, int extra) {
            this.code = code;
            this.url = fileUrl;
            done.countDown();
        }

        Result await() throws InterruptedException {
            // Returns after at most 20 seconds whether or not onCompleted ran.
            done.await(20, TimeUnit.SECONDS);
            return this;
        }
    }

    public FileTransferTest() throws Exception {
    }

    @After
    public void stop() {
        server.stop();
    }

    private File voice(int size) throws Exception {
        File file = folder.newFile();
        // Each byte is i * 7 cut to 8 bits; for example, index 40 gives 280 & 0xFF = 24. The
        // content is therefore not all one value, and a changed copy shows.
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) (i * 7);
        }
        Files.write(file.toPath(), bytes);
        return file;
    }

    private Result upload(String path, String url, int maxSize) throws Exception {
        Result result = new Result();
        // The fixed string sign reaches the server as the Authorization header, which the first
        // test checks.
        FileTransfer.getInstance().uploadFile(path, url, "sign", maxSize, result);
        return result.await();
    }

    private Result download(String url, String savePath, String sign) throws Exception {
        Result result = new Result();
        FileTransfer.getInstance().downloadFile(url, savePath, sign, result);
        return result.await();
    }

    @Test
    public void uploadedFileDownloadsBackUnchanged() throws Exception {
        File file = voice(3000);
        // 3000 bytes is under the 4096 limit, so the upload goes through.
        Result uploaded = upload(file.getPath(), server.url("/ptt/upload/a.amr"), 4096);
        assertEquals(0, uploaded.code);
        // The returned URL is the upload URL with upload replaced by file in the path.
        assertEquals(server.url("/ptt/file/a.amr"), uploaded.url);
        assertEquals("sign", server.received("/ptt/upload/").get(0).authorization);

        File saved = new File(folder.getRoot(), "saved.amr");
        assertEquals(0, download(uploaded.url, saved.getPath(), "sign").code);
        // Byte-for-byte equality shows that the round trip keeps the content.
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void uploadErrors() throws Exception {
        String url = server.url("/ptt/upload/b.amr");
        // A missing file, a 5000-byte file over the 4096 limit and an empty file all give 8193,
        // while 10 bytes succeeds.
        assertEquals(8193, upload(new File(folder.getRoot(), "missing").getPath(), url, 4096).code);
        assertEquals(8193, upload(voice(5000).getPath(), url, 4096).code);
        assertEquals(8193, upload(voice(0).getPath(), url, 4096).code);
        assertEquals(0, upload(voice(10).getPath(), url, 4096).code);
        // the server refuses a second file under the same name: code != 0
        Result again = upload(voice(10).getPath(), url, 4096);
        // 8195 covers both a server refusal and a reply that cannot be read, and in that case no
        // URL is reported.
        assertEquals(8195, again.code);
        assertNull(again.url);
        // a page that is not the upload service answers 200 with text that is not JSON
        assertEquals(8195, upload(voice(10).getPath(), server.url("/"), 4096).code);
        assertEquals(8195, upload(voice(10).getPath(), server.url("/ptt/nothing"), 4096).code);
    }

    @Test
    public void downloadErrors() throws Exception {
        String save = new File(folder.getRoot(), "out.amr").getPath();
        // An empty URL gives 12292, the same code as a file the server does not have. An empty
        // save path gives 12289.
        assertEquals(12292, download("", save, "sign").code);
        assertEquals(12289, download(server.url("/ptt/file/x"), "", "sign").code);
        assertEquals(12292, download(server.url("/ptt/file/none"), save, "sign").code);
        assertEquals(0, upload(voice(10).getPath(), server.url("/ptt/upload/c.amr"), 4096).code);
        // With an empty sign, a file that does exist still fails, with 12291.
        assertEquals(12291, download(server.url("/ptt/file/c.amr"), save, "").code);
        // A save path whose folders do not exist gives 12289, like an empty save path.
        assertEquals(12289, download(server.url("/ptt/file/c.amr"), new File(folder.getRoot(), "no/dir/x").getPath(), "sign").code);
    }
}

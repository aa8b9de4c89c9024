/*
 * Calls DeviceUtils and MemoryHelper once each against a Robolectric Activity, then sends a
 * temporary file through FileTransfer to a StandInServer and fetches it back, printing every
 * result. Upload and download report on listeners, so a CountDownLatch holds the test until each
 * callback fires. The download has to wait for the upload, because it uses the URL the upload
 * reported.
 */
package hosts;

import android.app.Activity;

import com.tencent.av.ptt.FileTransfer;
import com.tencent.av.ptt.PttListener;
import com.zaldenex.jxpocket.DeviceUtils;
import com.zaldenex.jxpocket.MemoryHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/**
 * Does the game's part for the device helpers and the voice-file transfer: creates an Activity,
 * calls each public call once and prints what came back. The voice file server is the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PocketPttHost {
    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        System.out.println("getPermissionStateForMic: " + DeviceUtils.getPermissionStateForMic(activity));
        System.out.println("getPermissionStateForWriteStorage: " + DeviceUtils.getPermissionStateForWriteStorage(activity));
        System.out.println("jumpToPermissionSettingApp: " + DeviceUtils.jumpToPermissionSettingApp(activity));
        System.out.println("setScreenBrightness(0.6): " + DeviceUtils.setScreenBrightness(activity, 0.6f));
        // Runs the work setScreenBrightness posted to the main looper before the brightness is
        // read back.
        ShadowLooper.idleMainLooper();
        System.out.println("getScreenBrightness: " + DeviceUtils.getScreenBrightness(activity));
        System.out.println("GetMemory: " + MemoryHelper.GetMemory(activity));

        StandInServer server = StandInServer.start();
        // A temporary file with a known text, so the downloaded copy can be compared by printing
        // it.
        File voice = File.createTempFile("voice", ".amr");
        Files.write(voice.toPath(), "a short voice message".getBytes());
        FileTransfer transfer = FileTransfer.getInstance();
        transfer.applyMessageKey("1400000000", "voice", "local", "sign");
        // A one-element array carries the URL out of the upload callback to the download call.
        String[] url = new String[1];
        CountDownLatch uploaded = new CountDownLatch(1);
        transfer.uploadFile(voice.getPath(), server.url("/ptt/upload/voice.amr"), "sign", 8192, new PttListener.UploadFileListener() {
            @Override
            public void onCompleted(int code, String filePath, String fileUrl, int timeMs, int extra) {
                System.out.println("uploadFile: code=" + code + " url=" + fileUrl);
                url[0] = fileUrl;
                uploaded.countDown();
            }
        });
        // await has no timeout, so the test blocks here until onCompleted has run.
        uploaded.await();
        // The copy goes next to the original under a new name, so the original is not overwritten.
        File saved = new File(voice.getPath() + ".downloaded");
        CountDownLatch downloaded = new CountDownLatch(1);
        transfer.downloadFile(url[0], saved.getPath(), "sign", new PttListener.DownloadFileListener() {
            @Override
            public void onCompleted(int code, String filePath, String fileUrl, int timeMs, int extra) {
                System.out.println("downloadFile: code=" + code + " saved=" + filePath);
                downloaded.countDown();
            }
        });
        downloaded.await();
        // Reads the saved copy; its text matches the uploaded one when the round trip worked.
        System.out.println("downloaded text: " + new String(Files.readAllBytes(saved.toPath())));
        server.stop();
    }
}

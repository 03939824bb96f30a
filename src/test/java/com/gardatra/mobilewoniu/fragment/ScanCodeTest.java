/*
 * Exercises the check center's QR-scan tab with Robolectric against a stub server. Before each
 * test, one passport bound to the app's device number is stored as the current account, the main
 * screen opens and the check center switches to the scan tab. scan() creates the preview surface
 * so that the fragment's CameraManager holds a camera, reads that camera through reflection and
 * invokes its preview callback with a frame built by frame(). Each test then waits for the stub to
 * record a login for the issued sid or game code, or for the app's toast. It also checks whether
 * the tab went back to the passcode tab or stayed on the scan tab.
 */
package com.gardatra.mobilewoniu.fragment;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.support.v4.app.Fragment;
import android.view.SurfaceView;

import com.gardatra.mobilewoniu.AppTestBase;
import com.gardatra.mobilewoniu.DataCache;
import com.gardatra.mobilewoniu.R;
import com.gardatra.mobilewoniu.activity.MainActivity;
import com.gardatra.mobilewoniu.entity.Account;
import com.gardatra.mobilewoniu.utils.AccountManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.EncodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.snail.oa.zxing.camera.CameraManager;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Issue 8: the check center's scan tab decodes a camera frame holding a QR code and logs in at the stub server.
 * The host's camera shadow stands for the device camera: the test hands it a 640x480 preview frame.
 */
public class ScanCodeTest extends AppTestBase {

    /**
     * Static and incremented per test, so passport names, passwords, aids and the forged sid stay
     * distinct at the stub; for example, the second test uses aid 8002.
     */
    private static int count;

    private StubServer.Passport passport;
    private MainActivity main;

    @Before
    public void openScanTab() {
        count++;
        passport = StubServer.addPassport("scanner" + count, "secret" + count, "13800000002", String.valueOf(8000 + count));
        passport.devNo = "dev-scan";
        // The app's device number matches the passport's, so the stub accepts requests as coming
        // from the bound device.
        DataCache.getInstance().deviceNum = "dev-scan";
        AccountManager.getInstance().saveAccount(new Account(passport.name, passport.aid, passport.tokenId,
                passport.tokenData, "0", passport.name, passport.phone, passport.password));
        AccountManager.getInstance().saveCurrentAccount(passport.aid);
        // Granted before the activity starts, so the scan tab can open the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The passcode tab is the check center's child when it starts; waiting for it ensures the
        // check center view exists before its button is clicked.
        waitFor("the passcode tab", () -> tab() instanceof DynamicPasspodFragment);
        // The third check button switches the child fragment to the scan tab.
        checkCenter().getView().findViewById(R.id.main_check_button3).performClick();
        waitFor("the scan tab", () -> tab() instanceof ScanCodeFragment);
    }

    @Test
    public void ssoCodeWithSidLastLogsThatSessionIn() throws Exception {
        String sid = StubServer.issueWebSid();
        // Here the sid comes last in the query; the next test puts it first, so both orders are
        // covered.
        scan("http://sso.example/qr?service=web&sid=" + sid);
        waitFor("the SSO login", () -> passport.name.equals(StubServer.login(sid)));
        // After success, the check center returns to the passcode tab.
        waitFor("the success", () -> "登录成功，请等待网页刷新".equals(lastToast()) && tab() instanceof DynamicPasspodFragment);
    }

    @Test
    public void codeOfAnotherHostIsRefusedAndScanningGoesOn() throws Exception {
        String sid = StubServer.issueWebSid();
        scan("http://evil.example/qr?sid=" + sid);
        waitFor("the refusal", () -> "无法识别的二维码".equals(lastToast()));
        // The refused code's sid never reached the stub's login.
        assertNull(StubServer.login(sid));

        // The same sid, scanned again with the accepted host, now logs in, which proves scanning
        // went on after the refusal.
        scan("http://sso.example/qr?sid=" + sid + "&service=web");
        waitFor("the SSO login", () -> passport.name.equals(StubServer.login(sid)));
    }

    @Test
    public void gameCodeLogsInThroughValidateTokenPassword() throws Exception {
        String code = StubServer.issueGameCode();
        scan("http://sso.example/game/login?code=" + code);
        waitFor("the game login", () -> passport.name.equals(StubServer.login(code)));
        waitFor("the success", () -> "登录成功".equals(lastToast()) && tab() instanceof DynamicPasspodFragment);
    }

    @Test
    public void codesTheServerNeverIssuedShowItsRefusalAndScanningGoesOn() throws Exception {
        scan("http://sso.example/help/faq.html"); // no sid: taken for a game code
        waitFor("the game login's refusal", () -> "二维码已失效".equals(lastToast()));
        assertTrue(tab() instanceof ScanCodeFragment);

        ShadowToast.reset();
        // A sid the stub never issued, made unique per test through count.
        scan("http://sso.example/qr?sid=Sforged" + count);
        waitFor("the web login's refusal", () -> "二维码已失效".equals(lastToast()));
        assertNull(StubServer.login("Sforged" + count));
        assertTrue(tab() instanceof ScanCodeFragment);
    }

    @Test
    public void lockedPassportIsRefusedAndScanningGoesOn() throws Exception {
        // State "2" is locked at the stub, so the game code is refused and stays unused; the same
        // code then works once the state is back to "1".
        passport.state = "2";
        String code = StubServer.issueGameCode();
        scan("http://sso.example/game/login?code=" + code);
        waitFor("the refusal", () -> "账号已琐定，请解琐后再登录！".equals(lastToast()));
        assertNull(StubServer.login(code));

        passport.state = "1";
        scan("http://sso.example/game/login?code=" + code);
        waitFor("the game login", () -> passport.name.equals(StubServer.login(code)));
    }

    private Fragment checkCenter() {
        return main.getSupportFragmentManager().findFragmentByTag("fragment_cc");
    }

    private Fragment tab() {
        // The check center's current child in main_child_layout; null while it has none.
        return checkCenter().getChildFragmentManager().findFragmentById(R.id.main_child_layout);
    }

    /** Hands the camera one preview frame holding the text as a QR code (after the preview surface exists). */
    private void scan(String text) throws Exception {
        ScanCodeFragment scanner = (ScanCodeFragment) tab();
        // Calls surfaceCreated directly with the preview view's holder, so the preview surface
        // exists before the frame is handed in.
        scanner.surfaceCreated(((SurfaceView) scanner.getView().findViewById(R.id.capture_preview)).getHolder());
        // The camera is a private field of CameraManager, read by reflection so its shadow can
        // deliver the frame.
        Field camera = CameraManager.class.getDeclaredField("camera");
        camera.setAccessible(true);
        shadowOf((Camera) camera.get(scanner.getCameraManager())).invokePreviewCallback(frame(text));
    }

    /**
     * A 640x480 NV21 frame, white, with the code in its middle, at the first error-correction level whose code zxing
     * reads back from the frame turned upright as the scanner turns it (zxing 3.3.3 misreads a few codes of a level).
     */
    private static byte[] frame(String text) throws Exception {
        // A 300-pixel code centred in a 640x480 frame sits at offsets (480-300)/2 = 90 rows and
        // (640-300)/2 = 170 columns.
        int width = 640, height = 480, size = 300;
        for (ErrorCorrectionLevel level : ErrorCorrectionLevel.values()) {
            // NV21 holds a full-size luma plane followed by a half-size interleaved chroma plane,
            // so 640*480*3/2 = 460800 bytes; filling every byte with 255 makes the luma white.
            byte[] nv21 = new byte[width * height * 3 / 2];
            Arrays.fill(nv21, (byte) 255);
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size,
                    Map.of(EncodeHintType.ERROR_CORRECTION, level));
            // Only luma bytes are written: each dark module becomes 0 at its offset position.
            for (int y = 0; y < size; y++)
                for (int x = 0; x < size; x++)
                    if (code.get(x, y))
                        nv21[(y + (height - size) / 2) * width + x + (width - size) / 2] = 0;
            // Rotates the luma plane 90 degrees clockwise into an image 480 wide and 640 tall: the
            // source pixel (x, y) lands at row x, column 479 - y.
            byte[] upright = new byte[width * height];
            for (int y = 0; y < height; y++)
                for (int x = 0; x < width; x++)
                    upright[x * height + height - y - 1] = nv21[x + y * width];
            // Decodes the rotated image as the scanner would. On success, the unrotated frame is
            // returned, because the scanner rotates it itself; a failure moves on to the next
            // level.
            try {
                new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                        new PlanarYUVLuminanceSource(upright, height, width, 0, 0, height, width, false))));
                return nv21;
            } catch (ReaderException unreadable) {
                // the next level
            }
        }
        // Reached only when no error-correction level yields a readable code.
        throw new AssertionError("no readable QR code for " + text);
    }
}

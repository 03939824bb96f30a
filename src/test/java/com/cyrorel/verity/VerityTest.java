/*
 * Exercises the captcha flow of VerityUtils.verityNormal against the stub server, whose captcha
 * mode picks an image code, a tile puzzle or no check at all. Each test starts the flow on a plain
 * activity, waits for the VerityDialog to show, and enters an answer that the stub reveals. It
 * then waits for the callback to fill passed. Replies arrive on background threads, so every check
 * goes through waitFor rather than a single idle of the looper.
 */
package com.cyrorel.verity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.cyrorel.verity.widget.GraphicVerifyView;
import com.cyrorel.verity.widget.VerityDialog;
import com.gardatra.mobilewoniu.AppTestBase;
import com.gardatra.mobilewoniu.utils.verity.VerityUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Issue 12: the captcha dialog of VerityUtils.verityNormal, checked at the stub server. */
public class VerityTest extends AppTestBase {

    /**
     * A field of the test instance, and JUnit makes a fresh instance for each test, so neither the
     * activity nor passed carries over between tests.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Filled by the three-string callback: index 0 is cnextcheckUuid, 1 is cnextcheckTime and 2 is
     * cpassedUuid. Index 2 staying null means no pass has been reported yet.
     */
    private final String[] passed = new String[3];

    private void verityNormal() {
        // The three-parameter lambda picks the overload that reports the passed values.
        // cancelReportsMinusOne uses the four-parameter one that reports a state.
        VerityUtils.verityNormal(activity, (cnextcheckUuid, cnextcheckTime, cpassedUuid) -> {
            passed[0] = cnextcheckUuid;
            passed[1] = cnextcheckTime;
            passed[2] = cpassedUuid;
        });
    }

    @Test
    public void imageCodeWrongAnswerShowsMessageAndNewCodeRightAnswerPassesHeaders() {
        StubServer.setCaptchaMode("image");
        verityNormal();
        VerityDialog dialog = shownDialog();
        ImageView image = dialog.findViewById(R.id.iv_validate);
        Drawable first = image.getDrawable();
        assertEquals(View.VISIBLE, image.getVisibility());
        // Checks that a real bitmap of the stub's width reached the view.
        assertEquals(100, ((BitmapDrawable) first).getBitmap().getWidth()); // the stub's 100x40 code image
        // Taken before the wrong try, because a wrong answer makes the stub issue a new code.
        String code = StubServer.lastCaptchaAnswer();

        // Appending a digit makes the answer wrong for certain.
        answer(dialog, code + "1");
        // Waits for a different drawable, not just for visibility, so the old image still being
        // shown does not count.
        waitFor("a new image code", () -> image.getDrawable() != first && image.getVisibility() == View.VISIBLE);
        assertEquals("验证码错误", lastToast());
        assertNull(passed[2]);

        // Read again because the wrong answer replaced the code.
        answer(dialog, StubServer.lastCaptchaAnswer());
        waitFor("the check", () -> passed[2] != null);
        assertPassedHeaders();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void tilePuzzleSolvedWithTheStubsRows() {
        StubServer.setCaptchaMode("dotdot");
        verityNormal();
        VerityDialog dialog = shownDialog();
        GraphicVerifyView tiles = dialog.findViewById(R.id.gv_graphic_verify);
        // The stub's puzzle has four tile columns.
        waitFor("the tiles", () -> tiles.getChildCount() == 4);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.view_graphic_verify).getVisibility());
        // getResult ends with a comma and then the puzzle token, and the stub keys its solution by
        // that token.
        String token = tiles.getResult().substring(tiles.getResult().lastIndexOf(',') + 1);
        // The solution gives each column its tap count, so with rows 2,0,1,3 the first tile is
        // tapped twice and the second not at all. Afterwards getResult must equal the whole
        // solution.
        String solution = StubServer.captchaAnswer(token);
        String[] rows = solution.split(",");
        for (int column = 0; column < 4; column++)
            for (int tap = 0; tap < Integer.parseInt(rows[column]); tap++)
                tiles.getChildAt(column).performClick();
        assertEquals(solution, tiles.getResult());

        dialog.findViewById(R.id.btn_verity_agree).performClick();
        waitFor("the check", () -> passed[2] != null);
        assertPassedHeaders();
    }

    @Test
    public void noCodeNeededPassesAtOnce() {
        StubServer.setCaptchaMode("none");
        verityNormal();
        waitFor("the answer", () -> passed[0] != null);
        // The callback still runs with all three values empty. Concatenation turns a null into
        // "null", so any null fails here.
        assertEquals("", passed[0] + passed[1] + passed[2]);
        // No dialog may be left showing, even one that was opened and then closed.
        for (Dialog d : ShadowDialog.getShownDialogs())
            assertFalse(d.isShowing());
    }

    @Test
    public void cancelReportsMinusOne() {
        StubServer.setCaptchaMode("image");
        List<Integer> states = new ArrayList<>();
        // The four-parameter callback reports only its state. Refusing should report -1 exactly
        // once.
        VerityUtils.verityNormal(activity, (state, prompt, vuid, manager) -> states.add(state));
        VerityDialog dialog = shownDialog();
        dialog.findViewById(R.id.btn_verity_refuse).performClick();
        // Runs whatever the refuse click queued on the main looper before states is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[-1]", states.toString());
        assertFalse(dialog.isShowing());
    }

    private static VerityDialog shownDialog() {
        // Both conditions are needed: the latest dialog may be some earlier one, or a VerityDialog
        // that is not showing yet.
        waitFor("the captcha dialog", () -> ShadowDialog.getLatestDialog() instanceof VerityDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (VerityDialog) ShadowDialog.getLatestDialog();
    }

    private static void answer(VerityDialog dialog, String code) {
        ((EditText) dialog.findViewById(R.id.et_checkcode_dialog5)).setText(code);
        dialog.findViewById(R.id.btn_verity_agree).performClick();
    }

    /** The three response headers of the stub's check: cpassedUuid P.., cnextcheckUuid N.. (same tail), a time. */
    private void assertPassedHeaders() {
        // The value doubles as the failure message, so a mismatch prints it.
        assertTrue(passed[2], passed[2].matches("P[0-9a-f]{16}"));
        // The next-check uuid must share the pass uuid's 16 hex digits after the first letter.
        assertEquals("N" + passed[2].substring(1), passed[0]);
        // Exactly thirteen digits, the length of a millisecond epoch time today.
        assertTrue(passed[1], passed[1].matches("\\d{13}"));
    }
}

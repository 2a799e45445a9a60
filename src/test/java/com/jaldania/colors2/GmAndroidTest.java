/*
 * Calls the gm_android extension's methods and checks what reaches the runner. The runner's side
 * is the static lists in RunnerJNILib: rewards, plus the async events and their types. The tests
 * cover a reward sent from a worker thread, exiting, the resume event, the text input dialog
 * through its OK and Cancel buttons, and rate_us with and without com.android.vending installed.
 */
package com.jaldania.colors2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;

import com.yoyogames.runner.RunnerJNILib;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class GmAndroidTest extends RunnerHost {
    private final gm_android ext = new gm_android();

    @Test
    public void rewardReachesTheRunnerFromAnotherThread() throws Exception {
        // rewards is static and RunnerHost does not clear it, so it is emptied here.
        RunnerJNILib.rewards.clear();
        ext.trun(7);
        idleUntil(() -> !RunnerJNILib.rewards.isEmpty(), 5000);
        List<Object> reward = RunnerJNILib.rewards.get(0);
        // Each reward entry holds the values passed with it, and as its fourth item the thread
        // that delivered it; that thread must not be the test's thread.
        assertEquals(Arrays.asList(7, 1, "a"), reward.subList(0, 3));
        assertNotSame(Thread.currentThread(), reward.get(3));
    }

    @Test
    public void gameEndExitsTheApplication() {
        ext.game_end();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void packageNameAndResumeEvent() {
        assertEquals("com.jaldania.colors2", ext.get_package_name());
        ext.onResume();
        assertEquals(1, RunnerJNILib.asyncEvents.size());
        assertEquals("afterResume", RunnerJNILib.asyncEvents.get(0).get("id"));
        // The resume adds exactly one async event, with id "afterResume" and event type 70.
        assertEquals(70, (int) RunnerJNILib.asyncEventTypes.get(0));
    }

    /** Shows the dialog, types into it and presses the button; gives the event that comes back. */
    private Map<String, Object> answer(String message, int button) {
        // The returned id comes back as a double, and the event that answers this dialog must
        // carry the same id.
        double id = ext.InputStringAsync(message, "default");
        // The dialog is built on the main looper, so the looper is run before the dialog is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = (EditText) shadowOf(dialog).getView();
        assertEquals("default", input.getText().toString());
        input.setText("typed");
        dialog.getButton(button).performClick();
        // The looper is run again so the button's handler can post its "input_string" event.
        shadowOf(Looper.getMainLooper()).idle();
        Map<String, Object> event = lastEvent("input_string");
        assertEquals(id, (double) event.get("id"), 0);
        return event;
    }

    @Test
    public void inputOkGivesTypedTextAndCancelGivesDefault() {
        Map<String, Object> ok = answer("name", AlertDialog.BUTTON_POSITIVE);
        assertEquals(1.0, ok.get("status"));
        assertEquals("typed", ok.get("result"));

        Map<String, Object> cancel = answer("email", AlertDialog.BUTTON_NEGATIVE);
        // Cancel gives status 0 and the default text, even though "typed" was entered.
        assertEquals(0.0, cancel.get("status"));
        assertEquals("default", cancel.get("result"));
        EditText email = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // The dialog opened with the message "email" uses an email-address text input.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, email.getInputType());
    }

    @Test
    public void rateUsReportsTheReviewFlowOrItsFailure() {
        // Without com.android.vending installed, the status is 0; once it is installed, the review
        // flow reports 1.
        ext.rate_us();
        assertEquals(0.0, lastEvent("android_rate_us").get("status"));

        install("com.android.vending");
        ext.rate_us();
        assertEquals(1.0, lastEvent("android_rate_us").get("status"));
    }
}

/*
 * Exposes Android functions to the game runtime and reports results back as asynchronous events.
 * Each result is a DS map created with jCreateDsMap, filled with string and number entries, and
 * passed to CreateAsynEventWithDSMap with code EVENT_OTHER_SOCIAL. InputStringAsync and rate_us
 * return before the user acts; the game receives their outcome later through such an event, told
 * apart by its id or type fields.
 */
package com.jaldania.colors2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.yoyogames.runner.RunnerJNILib;

import java.util.concurrent.locks.ReentrantLock;

public class gm_android extends RunnerSocial
{
    /**
     * Makes reward callbacks from concurrent trun threads run one at a time.
     */
    private final ReentrantLock lock = new ReentrantLock();
    private final static int EVENT_OTHER_SOCIAL = 70;
    private static int uDialogId;

    /**
     * The callback runs on a new thread holding the lock; the double id is truncated to int, so
     * 12.0 becomes 12.
     */
    public void trun(double callback_id) {
        Thread rewarded = new Thread() {
            @Override
            public void run() {
                lock.lock();
                try {
                    RunnerJNILib.callreward((int)callback_id,1,"a");
                }
                finally {
                    lock.unlock();
                }
            }
        };

        rewarded.start();
    }
    public void game_end() {
        RunnerJNILib.ExitApplication();
    }

    public String get_package_name() {
        return RunnerActivity.CurrentActivity.getPackageName();
    }

    /**
     * Queues an async event with id "afterResume" each time the activity resumes, provided a
     * current activity exists.
     */
    @Override
    public void onResume() {
        Activity activity = RunnerActivity.CurrentActivity;
        if (activity != null) {
            int dsMapIndex = RunnerJNILib.jCreateDsMap(null, null, null);
            RunnerJNILib.DsMapAddString(dsMapIndex, "id", "afterResume");
            RunnerJNILib.CreateAsynEventWithDSMap(dsMapIndex, EVENT_OTHER_SOCIAL);
        }
    }

    /**
     * Returns a fresh dialog id at once; the text arrives later in an "input_string" event that
     * carries the same id. The static counter starts at 0, so the first call returns 1.
     */
    public double InputStringAsync(String sMessage,String sDefault)
    {
        uDialogId++;
        final int idDialog = uDialogId;
        Log.i("yoyo", "InputStringAsync" + "(\"" + sMessage + "\", " + "\"" + sDefault + "\"," + idDialog + ")");

        RunnerActivity.FocusOverride = true;
        RunnerActivity.ViewHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // The dialog is built on the UI thread through ViewHandler, since views must be
                // created and shown there.
                AlertDialog.Builder builder = new AlertDialog.Builder(RunnerJNILib.ms_context);
                final EditText input = new EditText(RunnerJNILib.ms_context);
                input.setText(sDefault);
                input.setSingleLine();
                // A message of "email", in any letter case, switches the field to an email
                // keyboard.
                if (sMessage.toLowerCase().equals("email")) {
                    input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                }
                builder.setView(input);
                // The dialog cannot be cancelled, so only OK or Cancel closes it, and each sends
                // exactly one event: OK sends status 1 with the typed text, Cancel sends status 0
                // with the default text.
                builder.setMessage(sMessage).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        int dsMapIndex = RunnerJNILib.jCreateDsMap(null, null, null);
                        RunnerJNILib.DsMapAddString(dsMapIndex, "type", "input_string");
                        RunnerJNILib.DsMapAddDouble(dsMapIndex, "id", idDialog);
                        RunnerJNILib.DsMapAddDouble(dsMapIndex, "status", 1);
                        RunnerJNILib.DsMapAddString(dsMapIndex, "result", input.getText().toString());
                        RunnerJNILib.CreateAsynEventWithDSMap(dsMapIndex, EVENT_OTHER_SOCIAL);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        int dsMapIndex = RunnerJNILib.jCreateDsMap(null, null, null);
                        RunnerJNILib.DsMapAddString(dsMapIndex, "type", "input_string");
                        RunnerJNILib.DsMapAddDouble(dsMapIndex, "id", idDialog);
                        RunnerJNILib.DsMapAddDouble(dsMapIndex, "status", 0);
                        RunnerJNILib.DsMapAddString(dsMapIndex, "result", sDefault);
                        RunnerJNILib.CreateAsynEventWithDSMap(dsMapIndex, EVENT_OTHER_SOCIAL);
                    }
                });
                builder.create().show();

                final InputMethodManager imm = (InputMethodManager) RunnerActivity.CurrentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Focus and the soft keyboard are requested 100 ms later from the field's own
                // queue, after show() has attached the field to the dialog window.
                input.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        input.requestFocus();
                        imm.showSoftInput(input, 0);
                    }
                }, 100);
            }
        });

        return idDialog;
    }

    /**
     * Requests review info first and reports status 0 if that fails. Once the review flow launched
     * from it completes, status 1 is reported whatever the outcome, because the inner listener
     * does not inspect the task.
     */
    public void rate_us()
    {
        ReviewManager manager = ReviewManagerFactory.create(RunnerActivity.CurrentActivity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task) {
                if (task.isSuccessful()) {
                    ReviewInfo reviewInfo = task.getResult();
                    Task<Void> flow = manager.launchReviewFlow(RunnerActivity.CurrentActivity, reviewInfo);
                    flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            int dsMapIndex = RunnerJNILib.jCreateDsMap(null, null, null);
                            RunnerJNILib.DsMapAddString(dsMapIndex, "id", "android_rate_us");
                            RunnerJNILib.DsMapAddDouble(dsMapIndex, "status", 1);
                            RunnerJNILib.CreateAsynEventWithDSMap(dsMapIndex, EVENT_OTHER_SOCIAL);
                        }
                    });
                } else {
                    int dsMapIndex = RunnerJNILib.jCreateDsMap(null, null, null);
                    RunnerJNILib.DsMapAddString(dsMapIndex, "id", "android_rate_us");
                    RunnerJNILib.DsMapAddDouble(dsMapIndex, "status", 0);
                    RunnerJNILib.CreateAsynEventWithDSMap(dsMapIndex, EVENT_OTHER_SOCIAL);
                }
            }
        });
    }
}

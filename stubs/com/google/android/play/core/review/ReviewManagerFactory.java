package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.play.core.tasks.Task;

/**
 * Stand-in for Play Core's ReviewManagerFactory: the review request succeeds only when the Play
 * Store app is installed, and the review flow then completes.
 */
public class ReviewManagerFactory {
    public static ReviewManager create(Context context) {
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                try {
                    context.getPackageManager().getPackageInfo("com.android.vending", 0);
                    return new Task<>(true, new ReviewInfo());
                } catch (PackageManager.NameNotFoundException e) {
                    return new Task<>(false, null);
                }
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                // Succeeds at once and shows no review dialog, unlike Play Core.
                return new Task<>(true, null);
            }
        };
    }
}

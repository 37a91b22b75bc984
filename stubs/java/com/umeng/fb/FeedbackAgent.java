/*
 * Stand-in for Umeng's FeedbackAgent: no feedback service here. sync does nothing;
 * startFeedbackActivity opens no screen and only counts the call in feedbackOpened.
 */
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {

    /** How many times the feedback screen was asked for. */
    public static int feedbackOpened;

    public FeedbackAgent(Context context) {
    }

    public void sync() {
    }

    public void startFeedbackActivity() {
        feedbackOpened++;
    }
}

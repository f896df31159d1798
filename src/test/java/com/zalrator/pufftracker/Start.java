/*
 * Launches PuffTracker under Robolectric, taps Puff as many times as the taps system property
 * asks, and prints each label with its value.
 */
package com.zalrator.pufftracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Robolectric stands in for the phone, launches PuffTracker, taps Puff -Dtaps times
 * and prints the screen. Not part of the test run: mvn -q test -Dtest=Start -Dtaps=3
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        PuffTracker activity = PuffTrackerTest.launch();
        // A missing or non-numeric taps property yields 0, so the screen is printed untouched.
        for (int i = Integer.getInteger("taps", 0); i > 0; i--) {
            activity.findViewById(R.id.puffButton).performClick();
        }
        print(activity, R.id.TextViewPreviousLabel, R.id.TextViewPreviousValue);
        print(activity, R.id.TextViewRemainingLabel, R.id.TextViewRemainingValue);
    }

    private static void print(PuffTracker activity, int label, int value) {
        System.out.println(PuffTrackerTest.text(activity, label) + " " + PuffTrackerTest.text(activity, value));
    }
}

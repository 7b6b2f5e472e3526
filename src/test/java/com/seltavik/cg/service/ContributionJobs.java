package com.seltavik.cg.service;

import android.content.Intent;

import org.robolectric.Robolectric;

/** Test helper: runs the queued contribution save as the job scheduler would (Robolectric's runs no jobs). */
public final class ContributionJobs {
    private ContributionJobs() {
    }

    public static void run() {
        Robolectric.setupService(SaveContributionToFirebaseService.class).onHandleWork(new Intent());
    }
}

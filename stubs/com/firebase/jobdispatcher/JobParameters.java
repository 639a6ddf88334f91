/*
 * Stand-in for com.firebase.jobdispatcher.JobParameters (firebase-jobdispatcher is not served):
 * the parameters a job is started with; the code only passes it on.
 */
package com.firebase.jobdispatcher;

public interface JobParameters {
}

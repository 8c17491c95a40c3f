package com.anchorfree.kaboom.util.image;

/**
 * The background task base of the profile, upload and image work: Android's own AsyncTask.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}

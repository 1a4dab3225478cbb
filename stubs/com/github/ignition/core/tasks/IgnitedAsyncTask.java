package com.github.ignition.core.tasks;

import android.os.AsyncTask;

/**
 * Stand-in for the ignition library's task (not served by a package registry here), written from
 * this app's callers: run() works in the background, then onTaskSuccess or onTaskFailed gets the
 * connected context on the main thread. A failure reaches onTaskFailed wrapped, with what run()
 * threw as its cause.
 */
public abstract class IgnitedAsyncTask<ContextT, ParamT, ProgressT, ResultT>
        extends AsyncTask<ParamT, ProgressT, ResultT> {

    private ContextT context;
    private Exception error;

    public void connect(ContextT context) {
        this.context = context;
    }

    public ContextT getContext() {
        return context;
    }

    public abstract ResultT run(ParamT... params) throws Exception;

    public abstract boolean onTaskSuccess(ContextT context, ResultT result);

    public boolean onTaskFailed(ContextT context, Exception error) {
        return false;
    }

    @SafeVarargs
    @Override
    protected final ResultT doInBackground(ParamT... params) {
        try {
            return run(params);
        } catch (Exception e) {
            error = new Exception(e);
            return null;
        }
    }

    @Override
    protected final void onPostExecute(ResultT result) {
        if (error != null) {
            onTaskFailed(context, error);
        } else {
            onTaskSuccess(context, result);
        }
    }
}

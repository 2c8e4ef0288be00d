/*
 * Bridges the local-contact loader's progress callback to its LocalContactLoadTask, wrapping each
 * value in a one-element Integer array so AsyncTask delivers it on the UI thread.
 */
package com.obvaren.emicall.service;

final class ProgressForwarder
    implements com.obvaren.emicall.service.SyncServiceHelper.ProgressListener
{
    final SyncServiceHelper.LocalContactLoadTask loadTask;

    ProgressForwarder(SyncServiceHelper.LocalContactLoadTask localcontactloadtask)
    {
        loadTask = localcontactloadtask;
    }

    @Override
    public final void onProgress(int i)
    {
        loadTask.publishLoadProgress(new Integer[] {
            Integer.valueOf(i)
        });
    }
}

package com.vellalin.task;

import android.os.AsyncTask;

/**
 * Runs _doInBackground off the main thread and hands its result to the listener.
 */
public abstract class VellalinTask extends AsyncTask<TaskParams, Object, TaskResult> {

	private TaskListener listener;

	public void setListener(TaskListener listener) {
		this.listener = listener;
	}

	protected abstract TaskResult _doInBackground(TaskParams... params);

	@Override
	protected TaskResult doInBackground(TaskParams... params) {
		return _doInBackground(params);
	}

	@Override
	protected void onPostExecute(TaskResult result) {
		if (listener != null) {
			listener.onPostExecute(this, result);
		}
	}
}

/*
 * doInBackground transfers params[0] to params[1] through FZFileHelper.transfer and returns the
 * destination, or null after storing the error; onPostExecute then reports to the listener, and
 * reports nothing when no listener is set.
 */
package com.bratero.shop.helpers;

import android.os.AsyncTask;

import com.bratero.shop.model.FZException;

import java.io.IOException;

/**
 * Downloads a file in the background: execute(url, destinationPath).
 */
public class FZDownloadFileAsync extends AsyncTask<String, Void, String> {

	private FZDownloadFileAsyncListener listener;
	private FZException error;

	public void setListener(FZDownloadFileAsyncListener listener) {
		this.listener = listener;
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			FZFileHelper.transfer(params[0], params[1], null);
			return params[1];
		} catch (IOException e) {
			// Kept in a field so onPostExecute can hand it to onError.
			error = new FZException("Cannot download " + params[0], e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(String path) {
		if (listener == null) {
			return;
		}
		if (path != null) {
			listener.onFileDownloaded(path);
		} else {
			listener.onError(error);
		}
	}

	public interface FZDownloadFileAsyncListener {
		void onFileDownloaded(String filepath);

		void onError(FZException ex);
	}
}

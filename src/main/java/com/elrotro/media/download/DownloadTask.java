/*
 * Download keyed by a tag: the manager fetches its URL, and status and progress updates flow
 * through it to its listeners.
 */
package com.elrotro.media.download;

import android.os.Handler;

import java.io.File;
import java.io.IOException;

public interface DownloadTask {

	Object getTag();
	String getUrl();

	void onStatus(int status);
	void onProgress(int total, int current);

	void download(Handler handler, File file) throws IOException;
	int getBeginStatus();

	void addListener(DownloadTask listener);
}

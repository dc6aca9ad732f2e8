/*
 * Lets a callback drop its ended task from the manager.
 */
package com.elrotro.media.download;

public interface TaskCanceller {

	void cancel(DownloadTask task);
}

/*
 * Receives an OkHttp response, writes its body to a file and reports progress and status to the
 * task on the main thread. Writing happens on the OkHttp dispatcher thread, while postProgress and
 * postStatus send messages to a shared main-looper handler that calls the task's onProgress or
 * onStatus. After the body is saved, the task's download() runs, then status 8 is posted. Any
 * failure restores the task's begin status, and finishing or failing removes the task from the
 * canceller.
 */
package com.elrotro.media.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class FileDownloadCallback implements Callback {

    /**
     * Set by DownloadManager2.enqueue; when it is null, a task that ends stays in the manager's
     * maps.
     */
    TaskCanceller canceller;

    public void setCanceller(TaskCanceller canceller) {
        this.canceller = canceller;
    }

    // message 1 carries progress, message 2 a status change
    static final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        // Runs on the main thread, so listener updates made through the task, such as
        // notifyItemChanged, happen there.
        @Override
        public void handleMessage(Message msg) {
            if (1 == msg.what) {
                DownloadTask task = (DownloadTask) msg.obj;
                task.onProgress(msg.arg1, msg.arg2);
            } else if (2 == msg.what) {
                DownloadTask task = (DownloadTask) msg.obj;
                task.onStatus(msg.arg1);
            }
        }
    };
    private String filePath;
    private DownloadTask task;

    public FileDownloadCallback(String filePath, final DownloadTask task) {
        this.filePath = filePath;
        this.task = task;
    }

    /**
     * Starts at 0, so the first chunk read always posts progress.
     */
    private long lastUpdateTime;

    @Override
    public void onFailure(Call call, final IOException e) {
        if (canceller != null) {
            canceller.cancel(task);
        }
        postStatus(task.getBeginStatus());
    }

    @Override
    public void onResponse(final Call call, Response response) throws IOException {
        // Status 4 is posted as soon as any response arrives, before the response code is checked.
        postStatus(4);
        if (response.isSuccessful()) {
            InputStream is = null;
            byte[] buf = new byte[2048];
            int len;
            OutputStream fos = null;
            try {
                File file = new File(filePath);
                int current = 0;
                boolean append = false;
                String range = response.header("Content-Range");
                // a partial response is appended to the existing file
                if (!TextUtils.isEmpty(range)) {
                    append = true;
                    // With a Content-Range header, writing continues after the bytes already on
                    // disk, and counting starts from their length.
                    if (file.exists()) current = (int) file.length();
                }
                long total = response.body().contentLength();
                // For example, with 1000 bytes on disk and a body of 4000, total is 5000 and
                // progress runs from 1000 to 5000.
                total += current;

                fos = new FileOutputStream(file, append);
                is = response.body().byteStream();
                while ((len = is.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                    current += len;
                    long now = System.currentTimeMillis();
                    // Progress is posted at most about once every 16 ms, to limit the number of
                    // messages sent to the main thread.
                    if ((now - lastUpdateTime) >= 16) {
                        postProgress((int) total, current);
                        lastUpdateTime = System.currentTimeMillis();
                    }
                }
                fos.flush();
                // A final progress message is always posted, so listeners see the complete count
                // even when the last chunk was throttled.
                postProgress((int) total, current);
                if (task != null) {
                    // The file is flushed but still open when download() records it.
                    task.download(mainHandler, file);
                }
                // Reached only if download() returns normally; a thrown error goes to onFailure
                // instead.
                postStatus(8);
            } catch (Exception e) {
                onFailure(call, new IOException(e));
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ignored) { }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ignored) { }
                }
            }
        } else {
            // An unsuccessful response only restores the begin status; its body is closed unread.
            response.close();
            postStatus(task.getBeginStatus());
        }
    }

    public void postProgress(final int total, final int current) {
        if (task != null) {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.arg1 = total;
            msg.arg2 = current;
            msg.obj = task;
            mainHandler.sendMessageDelayed(msg, 0);
        }
    }

    /**
     * The task is removed from the manager on the calling thread before the message is queued, so
     * contains() is already false when listeners see 8 or 16.
     */
    public void postStatus(final int status) {
        if (task != null) {
            // a finished (8) or cancelled (16) task leaves the manager
            if (status == 8 || status == 16) {
                if (canceller != null) {
                    canceller.cancel(task);
                }
            }
            Message msg = Message.obtain();
            msg.what = 2;
            msg.arg1 = status;
            msg.obj = task;
            mainHandler.sendMessageDelayed(msg, 0);
        }
    }
}

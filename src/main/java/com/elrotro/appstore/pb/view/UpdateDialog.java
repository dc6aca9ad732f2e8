/*
 * Presents an app update prompt built from an AccountResponse and downloads and installs the new
 * APK through the system DownloadManager. showUpdate fills in the message; for a forced update
 * (flag 1) it also hides the quit button, blocks outside touches and swallows key events. The
 * update button first requests storage read permission through RxPermissions. It then either opens
 * the installer for a finished download of the same URL or, if no download for that URL is
 * tracked, clears other tracked downloads and enqueues a new one. Download ids live in the
 * "download" SharedPreferences keyed by URL, which findDownloadedUri, the click handler and
 * enqueueDownload all share.
 */
package com.elrotro.appstore.pb.view;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.support.v7.widget.AppCompatTextView;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.elrotro.appstore.pb.R;
import com.elrotro.appstore.pb.base.MBKApplication;
import com.elrotro.appstore.pb.model.AccountResponse;
import com.elrotro.appstore.pb.util.ToastUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.net.URI;
import java.util.Iterator;
import java.util.Map;

import io.reactivex.functions.Consumer;

public class UpdateDialog extends Dialog {

    private AppCompatTextView titleView;
    private AppCompatTextView messageView;

    /**
     * Supplied by the caller and used only when the update button is pressed.
     */
    RxPermissions permissionRequester;

    public UpdateDialog(Context context, RxPermissions permissionRequester) {
        super(context, R.style.myLoadingDialog);
        this.permissionRequester = permissionRequester;
        setContentView(R.layout.dialog_update);
        setCanceledOnTouchOutside(true);
        titleView = (AppCompatTextView) findViewById(R.id.titleText);
        messageView = (AppCompatTextView) findViewById(R.id.updateMessageText);
        findViewById(R.id.updateQuit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        findViewById(R.id.updateButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                //权限处理任务
                UpdateDialog.this.permissionRequester.request(Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        // The permission result arrives asynchronously; the click is forwarded
                        // only when permission is granted, and a toast is shown otherwise.
                        // updateInfo must already have been set by showUpdate.
                        if (granted) {
                            updateClickListener.onClick(view);
                        } else {
                            ToastUtils.show("权限不足无法下载更新应用！");
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs after permission is granted and decides between installing an existing download and
     * starting a new one.
     */
    private View.OnClickListener updateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // For a forced update the dialog stays on screen while the download or install
            // proceeds; otherwise it closes.
            if (1 != updateInfo.getInfo().getForceUpdate()) {
                dismiss();
            }
            String url = updateInfo.getInfo().getFullUrl();
            // Non-null only when a successful download of this exact URL is still on disk.
            Uri uri = findDownloadedUri(getContext(), url);
            if (uri != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK allows starting from any context, and the read grant lets the installer
                // open the content URI returned by DownloadManager.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uri,
                        "application/vnd.android.package-archive");
                getContext().startActivity(intent);
            } else {
                SharedPreferences sp = getContext().getApplicationContext().getSharedPreferences(
                        "download", Activity.MODE_PRIVATE);
                DownloadManager downloadManager = (DownloadManager)
                        getContext().getSystemService(Context.DOWNLOAD_SERVICE);
                // If the URL is still tracked, for example a download still in progress, nothing
                // new is enqueued, so repeated taps do not start duplicate downloads.
                if (!sp.contains(url)) {
                    Map map = sp.getAll();
                    Iterator keys = map.keySet().iterator();
                    // Every other tracked download, such as one for an older URL, is removed from
                    // DownloadManager and from preferences, so only one update download is tracked
                    // at a time.
                    while (keys.hasNext()) {
                        String key = (String) keys.next();
                        Object value = map.get(key);
                        if ((value instanceof Long) || (value instanceof Integer)) {
                            long downloadId = (Long) value;
                            if (-1L != downloadId) {
                                downloadManager.remove(downloadId);
                            }
                            sp.edit().remove(key).apply();
                        }
                    }
                    // Enqueued with the application instance's context rather than the dialog's,
                    // with no extra headers.
                    enqueueDownload(MBKApplication.instance, url, null);
                }
            }
        }
    };

    /**
     * Builds a request that saves to the public Downloads directory as the app label plus ".apk",
     * shows progress and a completion notification, and runs only on Wi-Fi, so on mobile data it
     * waits. The returned id is then recorded under the URL.
     */
    private static void enqueueDownload(Context context, String url, Map<String, String> headers) {
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        ApplicationInfo applicationInfo = context.getApplicationInfo();
        Uri uri = Uri.parse(url);
        DownloadManager.Request req = new DownloadManager.Request(uri);
        CharSequence appLabel = applicationInfo.loadLabel(context.getPackageManager());
        req.setDescription(appLabel + "，新版本下载");
        req.setTitle(appLabel);
        req.setDestinationInExternalPublicDir(android.os.Environment.DIRECTORY_DOWNLOADS,
                appLabel + ".apk");
        req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        req.setMimeType("application/vnd.android.package-archive");
        req.allowScanningByMediaScanner();
        req.setVisibleInDownloadsUi(true);
        req.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        // Null or empty headers add nothing.
        if (headers != null && !headers.isEmpty()) {
            for (String key : headers.keySet()) {
                req.addRequestHeader(key, headers.get(key));
            }
        }
        long id = dm.enqueue(req);
        SharedPreferences sp = context.getSharedPreferences("download", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(url, id);
        // commit() writes synchronously, so the id is stored before the next click looks for it.
        editor.commit();
    }

    private AccountResponse updateInfo;

    public void showUpdate(final AccountResponse info) {
        updateInfo = info;
        messageView.setText(info.getInfo().getContent());
        // For a forced update (flag 1) there is no quit button and outside touches do not cancel.
        findViewById(R.id.updateQuit).setVisibility(1 == info.getInfo().getForceUpdate() ? View.GONE : View.VISIBLE);
        setCanceledOnTouchOutside(1 != info.getInfo().getForceUpdate());
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes every key, including Back, when the update is forced;
                // otherwise keys are handled normally.
                return 1 == info.getInfo().getForceUpdate();
            }
        });
        // The dialog is shown before adjustWidth, which resizes its window.
        super.show();
        adjustWidth();
    }

    private void adjustWidth() {
        Point size = new Point();
        getWindow().getWindowManager().getDefaultDisplay().getSize(size);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Only the width is set, to 90% of the shorter screen side; the height stays as the layout
        // defines it.
        layoutParams.width = (int) (Math.min(size.x, size.y) * 0.9f);
        getWindow().setAttributes(layoutParams);
    }

    /**
     * Returns the content URI of a finished download for url, or null. Along the way it drops
     * records whose file has been deleted or whose download failed, so the next click can enqueue
     * again.
     */
    private static Uri findDownloadedUri(Context context, String url) {
        SharedPreferences sp = context.getSharedPreferences(
                "download", Activity.MODE_PRIVATE);

        if (sp.contains(url)) {
            long id = sp.getLong(url, -1);
            // A stored id of -1 is never queried and is treated as not downloaded.
            if (-1 == id) {
                return null;
            } else {
                DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                Cursor cursor = null;
                try {
                    cursor = dm.query(new DownloadManager.Query().setFilterById(id));
                    // Filtering by id yields at most one row; an empty cursor returns null.
                    if (null != cursor && cursor.moveToNext()) {
                        String localPath = cursor.getString(cursor.getColumnIndex(
                                DownloadManager.COLUMN_LOCAL_URI));
                        int status = cursor.getInt(cursor.getColumnIndex(
                                DownloadManager.COLUMN_STATUS));
                        if (status == DownloadManager.STATUS_SUCCESSFUL) {
                            if (null != localPath) {
                                // COLUMN_LOCAL_URI is a URI string, so it is parsed with
                                // URI.create before the file is checked on disk.
                                File file = new File(URI.create(localPath));
                                if (file.exists()) {
                                    return dm.getUriForDownloadedFile(id);
                                } else {
                                    // The file is gone, so the download entry and its record are
                                    // removed, and the URL counts as untracked on the next click.
                                    dm.remove(id);
                                    sp.edit().remove(url).commit();
                                }
                            }
                        } else if (status == DownloadManager.STATUS_FAILED) {
                            dm.remove(id);
                            sp.edit().remove(url).commit();
                        }
                    }
                } catch (Exception e) {
                    // Any query or parsing error is logged and the method falls through to null.
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        // Runs on every path, including the early return of a found URI.
                        cursor.close();
                    }
                }

            }
        }
        return null;
    }


}

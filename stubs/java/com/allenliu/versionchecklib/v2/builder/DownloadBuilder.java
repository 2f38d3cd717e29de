// Stands in for the version-check library (com.allenliu.versionchecklib), which no registry serves.
package com.allenliu.versionchecklib.v2.builder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.allenliu.versionchecklib.v2.VersionFileProvider;
import com.allenliu.versionchecklib.v2.callback.CustomDownloadingDialogListener;
import com.allenliu.versionchecklib.v2.callback.CustomVersionDialogListener;
import com.allenliu.versionchecklib.v2.callback.RequestVersionListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Requests the version URL, shows the version dialog with what the listener makes of the answer,
 * and on its update button downloads the package into the download path and asks to install it.
 */
public class DownloadBuilder {

    private static final String CHANNEL_ID = "versionchecklib";
    private static final int NOTIFICATION_ID = 1;

    private final String requestUrl;
    private final RequestVersionListener requestVersionListener;
    private final OkHttpClient client = new OkHttpClient();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean showDownloadFailDialog = true;
    private boolean showNotification = true;
    private boolean showDownloadingDialog = true;
    private CustomVersionDialogListener customVersionDialogListener;
    private CustomDownloadingDialogListener customDownloadingDialogListener;
    private String downloadAPKPath;

    DownloadBuilder(String requestUrl, RequestVersionListener requestVersionListener) {
        this.requestUrl = requestUrl;
        this.requestVersionListener = requestVersionListener;
    }

    public DownloadBuilder setShowDownloadFailDialog(boolean showDownloadFailDialog) {
        this.showDownloadFailDialog = showDownloadFailDialog;
        return this;
    }

    public DownloadBuilder setShowNotification(boolean showNotification) {
        this.showNotification = showNotification;
        return this;
    }

    public DownloadBuilder setShowDownloadingDialog(boolean showDownloadingDialog) {
        this.showDownloadingDialog = showDownloadingDialog;
        return this;
    }

    public DownloadBuilder setCustomVersionDialogListener(CustomVersionDialogListener listener) {
        this.customVersionDialogListener = listener;
        return this;
    }

    public DownloadBuilder setCustomDownloadingDialogListener(CustomDownloadingDialogListener listener) {
        this.customDownloadingDialogListener = listener;
        return this;
    }

    public DownloadBuilder setDownloadAPKPath(String downloadAPKPath) {
        this.downloadAPKPath = downloadAPKPath;
        return this;
    }

    public void excuteMission(final Context context) {
        client.newCall(new Request.Builder().url(requestUrl).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(() -> requestVersionListener.onRequestVersionFailure(e.toString()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                final String body;
                try (ResponseBody responseBody = response.body()) {
                    if (!response.isSuccessful()) {
                        throw new IOException(response.code() + " " + response.message());
                    }
                    body = responseBody.string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                handler.post(() -> {
                    UIData uiData = requestVersionListener.onRequestVersionSuccess(body);
                    if (uiData != null) {
                        showVersionDialog(context, uiData);
                    }
                });
            }
        });
    }

    private void showVersionDialog(final Context context, final UIData uiData) {
        // With no custom version dialog listener set, this stub fails here, whereas the library
        // falls back to its own built-in dialog.
        final Dialog dialog = customVersionDialogListener.getCustomVersionDialog(context, uiData);
        dialog.findViewById(viewId(context, "versionchecklib_version_dialog_commit")).setOnClickListener(v -> {
            dialog.dismiss();
            download(context, uiData);
        });
        dialog.findViewById(viewId(context, "versionchecklib_version_dialog_cancel")).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    private static int viewId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    private void download(final Context context, final UIData uiData) {
        final Dialog dialog = showDownloadingDialog && customDownloadingDialogListener != null
                ? customDownloadingDialogListener.getCustomDownloadingDialog(context, 0, uiData) : null;
        if (dialog != null) {
            dialog.show();
        }
        final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final Notification.Builder notification = showNotification ? notificationBuilder(context, manager) : null;
        showProgress(dialog, manager, notification, 0, uiData);
        final File file = new File(downloadAPKPath, context.getPackageName() + ".apk");
        client.newCall(new Request.Builder().url(uiData.getDownloadUrl()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(() -> downloadFailed(context, dialog, manager));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        throw new IOException(response.code() + " " + response.message());
                    }
                    file.getParentFile().mkdirs();
                    long total = body.contentLength();
                    long done = 0;
                    int last = 0;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                            done += n;
                            final int progress = total > 0 ? (int) (done * 100 / total) : 0;
                            if (progress != last) {
                                last = progress;
                                handler.post(() -> showProgress(dialog, manager, notification, progress, uiData));
                            }
                        }
                    }
                } catch (IOException e) {
                    handler.post(() -> downloadFailed(context, dialog, manager));
                    return;
                }
                handler.post(() -> {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    manager.cancel(NOTIFICATION_ID);
                    install(context, file);
                });
            }
        });
    }

    private Notification.Builder notificationBuilder(Context context, NotificationManager manager) {
        CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, label, NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        return builder.setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(label)
                .setOngoing(true)
                .setOnlyAlertOnce(true);
    }

    private void showProgress(Dialog dialog, NotificationManager manager, Notification.Builder notification,
                              int progress, UIData uiData) {
        if (dialog != null) {
            customDownloadingDialogListener.updateUI(dialog, progress, uiData);
        }
        if (notification != null) {
            manager.notify(NOTIFICATION_ID, notification.setProgress(100, progress, false)
                    .setContentText(progress + "%").build());
        }
    }

    private void downloadFailed(Context context, Dialog dialog, NotificationManager manager) {
        if (dialog != null) {
            dialog.dismiss();
        }
        manager.cancel(NOTIFICATION_ID);
        if (showDownloadFailDialog) {
            new AlertDialog.Builder(context).setMessage("下载失败").setPositiveButton(android.R.string.ok, null).show();
        }
    }

    private static void install(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = VersionFileProvider.getUri(context, file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, VersionFileProvider.APK_TYPE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

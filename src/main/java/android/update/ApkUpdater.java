/*
 * Asks the player whether to update, then either hands the download URL to GameActivity.openUrl or
 * downloads the APK itself and starts the package installer. The constructor builds a message
 * handler and shows a prompt that cannot be dismissed. Choosing "update" when uninstallFirst is
 * false shows a horizontal progress dialog and starts a worker thread. That thread writes into
 * totalBytes, downloadedBytes and downloadDir and posts status codes 0, 1 and 2; the handler reads
 * those fields on its own thread to size the dialog, advance it and finally install. The handler
 * is built with the no-argument Handler constructor, so it delivers on the looper of the thread
 * that calls the constructor, and that thread needs a Looper.
 */
package android.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import ysj.main.GameActivity;

/**
 * APK软件更新类
 * 负责软件版本提示、下载和安装
 */
public class ApkUpdater {
    //下载过程需要显示的提示框
    private ProgressDialog progressDialog;
    //APK安装包保存的路径
    private String downloadDir;
    //已下载的字节数
    private int downloadedBytes;
    //APK包Size
    private int totalBytes;
    //是否要卸载原有APK
    private boolean uninstallFirst;
    //取消下载标志
    private boolean cancelled;
    //下载线程Handler
    private ProgressHandler handler;
    //新版本下载URL
    private String url;
    //安装的APK文件名
    private final String apkFileName = "TheDifferentWorld.apk";

    public ApkUpdater(String url, int versionCode, String versionName, boolean uninstallFirst) {
        this.uninstallFirst = uninstallFirst;
        this.url = url;
        // Created before any dialog button can be pressed, so sendStatus always has a handler to
        // post to.
        this.handler = new ProgressHandler();
        
        StringBuffer sb = new StringBuffer();
        sb.append("当前版本: ");
        sb.append(GameActivity.versionName);
        sb.append("\n发现版本: ");
        sb.append(versionName);
        
        ((ConnectivityManager) GameActivity.instance.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        sb.append("，是否更新？");
        
        // The tip is added only on the path where the APK is fetched through the URL instead of
        // being downloaded and installed in the app.
        if (uninstallFirst) {
            sb.append("\n小贴士：下载完成后请卸载原有游戏app再进行安装，否则安装可能不成功");
        }
        
        Dialog dialog = new AlertDialog.Builder(GameActivity.instance)
                .setTitle("软件更新")
                .setMessage(sb.toString())
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reads the field rather than the constructor parameter; both hold the
                        // same value.
                        if (ApkUpdater.this.uninstallFirst) {
                            GameActivity.openUrl(ApkUpdater.this.url);
                            GameActivity.exit();
                        } else {
                            progressDialog = new ProgressDialog(GameActivity.instance);
                            progressDialog.setTitle("正在下载");
                            progressDialog.setMessage("应用程序下载中，请稍后…");
                            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            progressDialog.setButton("取消更新", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The worker thread checks this flag only after it has written
                                    // each chunk, so at most one more chunk is written after a
                                    // tap.
                                    cancelled = true;
                                    GameActivity.exit();
                                }
                            });
                            progressDialog.show();
                            startDownload(ApkUpdater.this.url);
                        }
                    }
                })
                .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GameActivity.exit();
                    }
                })
                .create();
        // With cancel disabled, Back cannot close the prompt, so the player has to pick either
        // update or exit.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 安装APK文件
     */
    private void installApk() {
        // downloadDir is set only by the worker thread. Status 2 is posted after that assignment,
        // so it is filled in when this runs from the handler.
        File file = new File(downloadDir, apkFileName);
        if (!file.exists()) {
            Toast.makeText(GameActivity.instance, "没有找到apk文件", Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
            GameActivity.instance.startActivity(intent);
        }
    }

    /**
     * 发送下载进度消息
     * @param state 下载状态
     */
    private void sendStatus(int state) {
        // Messages carry only a code: 0 means the size is known, 1 means more bytes were written,
        // 2 means the loop has ended. The handler reads the current values from the shared fields.
        Message message = new Message();
        message.what = state;
        handler.sendMessage(message);
    }

    /**
     * 开始下载新版本APK
     * @param url 下载URL
     */
    private void startDownload(String url) {
        new Thread() {
            @Override
            @SuppressWarnings("resource")
            public void run() {
                try {
                    String sdcardDir;
                    String sdCardState = Environment.getExternalStorageState();
                    
                    // The download runs only when external storage is mounted; otherwise the URL
                    // is handed to GameActivity.openUrl instead.
                    if (sdCardState.equals(Environment.MEDIA_MOUNTED)) {
                        sdcardDir = Environment.getExternalStorageDirectory() + "/";
                        downloadDir = sdcardDir + "download";
                        URL downLoadUrl = new URL(ApkUpdater.this.url);
                        HttpURLConnection conn = (HttpURLConnection) downLoadUrl.openConnection();
                        conn.connect();
                        // HttpURLConnection reports -1 here when the server sends no length.
                        totalBytes = conn.getContentLength();

                        // Posted before any data is read, so the dialog's maximum is set before
                        // the first progress update arrives.
                        sendStatus(0);

                        InputStream is = conn.getInputStream();
                        File file = new File(downloadDir);
                        
                        if (!file.exists()) {
                            // mkdir creates only the last directory level, below the external
                            // storage root.
                            file.mkdir();
                        }

                        File apkFile = new File(downloadDir, apkFileName);
                        FileOutputStream fos = new FileOutputStream(apkFile);
                        byte[] buffer = new byte[1024];
                        
                        // Reads up to 1024 bytes per pass and stops when read returns -1 or
                        // cancelled is set. For example, a 2500-byte body is read as 1024, 1024
                        // and 452 bytes, posting three status-1 messages while downloadedBytes
                        // grows to 1024, 2048 and 2500.
                        do {
                            int numRead = is.read(buffer);
                            if (numRead == -1) {
                                break;
                            }
                            fos.write(buffer, 0, numRead);
                            downloadedBytes += numRead;
                            sendStatus(1);
                        } while (!cancelled);
                        
                        // Posted once the loop exits, before the streams are closed.
                        sendStatus(2);
                        fos.close();
                        is.close();
                    } else {
                        GameActivity.openUrl(ApkUpdater.this.url);
                    }
                } catch (Exception e) {
                    // Any failure ends the thread without posting status 2, so the progress dialog
                    // stays on screen.
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 下载进度Handler
     */
    private class ProgressHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Messages are skipped when the handling thread's interrupt flag is set.
            if (!Thread.currentThread().isInterrupted()) {
                switch (msg.what) {
                    case 0:
                        progressDialog.setMax(totalBytes);
                        break;
                    case 1:
                        progressDialog.setProgress(downloadedBytes);
                        break;
                    case 2:
                        // The dialog is closed before installApk starts the installer activity.
                        progressDialog.cancel();
                        installApk();
                        break;
                }
            }
            super.handleMessage(msg);
        }
    }
}

/*
 * Background service that downloads files over HTTP GET, one at a time, into a directory named
 * after the package under external storage. Each download is reported as a progress notification
 * and as an EventBus status message. onStartCommand accepts either one FileInfo (type 2) or a list
 * of URLs (type 1), bumps downloadCount for each URL and queues a DownloadTask with a fresh id. A
 * task posts stage messages to the main-thread handler, which drives NotifyUtil. When the count
 * falls to zero the task shuts the executor down, and download() builds a new one for later
 * requests.
 */
package com.telvolio.webapp.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.telvolio.kbreqrp.R;
import com.telvolio.webapp.modes.EventBusMessage;
import com.telvolio.webapp.modes.FileInfo;
import com.telvolio.webapp.utils.NotifyUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadFileExcutorService extends Service {
    private ExecutorService executorService;
    private NotifyUtil notifyUtil;
    /**
     * Incremented under the service lock in download(), so the first task gets id 1. That id is
     * both the notification id and the Handler message what of the task. NotifyUtil is built while
     * it is still 0.
     */
    private int notify_id;
    /**
     * Uptime in milliseconds cast to int, taken once per service instance and shared by the
     * PendingIntent of every download.
     */
    private int requestCode = (int) SystemClock.uptimeMillis();
    /**
     * Downloads submitted but not yet finished: incremented in onStartCommand before each
     * download() call and decremented in the finally block of each task.
     */
    AtomicInteger downloadCount = new AtomicInteger();

    @Override
    public void onCreate() {
        super.onCreate();

        notifyUtil = new NotifyUtil(this, notify_id);
        // A single thread runs the tasks one after another in submission order.
        executorService = Executors.newSingleThreadExecutor();
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Expects a non-null intent carrying extras; any type other than 1 or 2 (the default is 0)
        // queues nothing.
        Bundle extras = intent.getExtras();
        int type = extras.getInt("type", 0);
        switch (type) {
            case 2:
                FileInfo fileInfo = extras.getParcelable("fileInfo");
                // Counting before submitting means a task finishing meanwhile cannot bring the
                // count to zero while this download is still pending.
                this.downloadCount.addAndGet(1);
                this.download(fileInfo.getFileUrl());
                break;
            case 1:
                ArrayList<String> urls = extras.getStringArrayList("urls");
                for (String url : urls) {
                    this.downloadCount.addAndGet(1);
                    this.download(url);
                }
                break;
        }
        // START_STICKY_COMPATIBILITY does not promise another onStartCommand call after the
        // process is killed.
        return START_STICKY_COMPATIBILITY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Discards queued tasks and interrupts the running one.
        executorService.shutdownNow();
    }

    /**
     * Synchronized so the id increment and the executor check and replace happen under the same
     * lock as the shutdown in DownloadTask.
     */
    private synchronized void download(final String fileUrl, String fileSavePath, String fileSaveName) {
        ++notify_id;

        DownloadTask downloadTask = new DownloadTask(fileUrl, fileSavePath, fileSaveName, notify_id);
        // The last finishing task may already have shut the executor down, so it is replaced before
        // this task is submitted; both hold the service's lock, so the shutdown cannot fall between.
        if (executorService.isShutdown()) {
            executorService = Executors.newSingleThreadExecutor();
        }
        executorService.execute(downloadTask);
    }

    //在当前程序下根目录下下载文件
    private void download(String fileUlr, String fileSaveName) {
        // Same directory as the one-argument form, but the caller picks the file name.
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getPackageName();
        this.download(fileUlr, filePath, fileSaveName);
    }

    //默认下载地址
    private void download(String fileUlr) {
        // The name is the text after the last '/': "a/b/report.pdf" gives "report.pdf". A URL
        // ending in '/' gives an empty name, and a query string stays part of the name.
        String fileName = fileUlr.substring(fileUlr.lastIndexOf("/") + 1);
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getPackageName();
        this.download(fileUlr, filePath, fileName);
    }

    class DownloadTask implements Runnable {
        String fileUrl, fileSavePath, fileSaveName;
        int id;

        public DownloadTask(String fileUrl, String fileSavePath, String fileSaveName, int id) {
            this.fileUrl = fileUrl;
            this.fileSavePath = fileSavePath;
            this.fileSaveName = fileSaveName;
            this.id = id;
        }

        @Override
        public void run() {
            HttpURLConnection connection = null;
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                URL url = new URL(fileUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                // The connect attempt may take up to 10 s; each read may block up to 5 s.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(5000);
                // Any other status writes nothing and posts the failure status; the finally block
                // still decrements the count.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    is = connection.getInputStream();
                    int contentLength = connection.getContentLength(); // 文件大小
                    File saveFilePath = new File(fileSavePath);
                    if (!saveFilePath.exists()) {
                        // mkdir creates only the last directory level.
                        saveFilePath.mkdir();
                    }
                    File saveFileName = new File(saveFilePath, fileSaveName);//支持覆盖
                    fos = new FileOutputStream(saveFileName);

                    // The handler splits obj at its last ',' and expects the file name first and
                    // the directory second.
                    Message message = handler.obtainMessage(id);
                    message.arg1 = 0;
                    message.arg2 = id;
                    message.obj = "正在下载-" + fileSaveName + "," + saveFilePath;
                    handler.sendMessage(message);

                    int num = 0, downloaded = 0, progress = 0, percent = 0;
                    // Copies in 10 KB chunks.
                    byte[] buf = new byte[10240];

                    while ((num = is.read(buf)) != -1) {
                        fos.write(buf, 0, num);
                        downloaded += num;
                        // Float division avoids integer truncation: 5120 of 20480 bytes gives 0.25
                        // * 100 = 25.
                        percent = (int) ((float) downloaded / contentLength * 100);
                        // Posting only when the percent rises caps the updates at about 100: a 10
                        // MB file read in 10 KB chunks would otherwise post about 1000.
                        if (percent > progress || percent == 100) {
                            progress = percent;
                            // This is what id, arg1 1, arg2 percent, and the handler routes it to
                            // the progress bar.
                            handler.sendMessage(handler.obtainMessage(id, 1, progress));
                        }
                    }
                    fos.flush();
                    Message ms = handler.obtainMessage(id);
                    ms.arg1 = 2;
                    try {
                        // The completion stage is posted 400 ms after the last progress message,
                        // and the EventBus success status follows it.
                        Thread.sleep(400);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    handler.sendMessage(ms);
                    sendDownloadStatus(1,fileUrl);
                } else {
                    sendDownloadStatus(0,fileUrl);
                }
            } catch (MalformedURLException e) {
                // A malformed URL fails before any notification is started, so only the failure
                // status is posted.
                e.printStackTrace();
                sendDownloadStatus(0,fileUrl);
            } catch (IOException e) {
                e.printStackTrace();
                // Every message of this download uses what id, so this drops its queued progress
                // updates that would otherwise land after the failure.
                handler.removeMessages(id);
                // Only a download that got as far as its file has a notification to end.
                if (fos != null) {
                    // Built without a what, so it is 0; ids start at 1, so the removeMessages call
                    // above cannot drop it.
                    Message message = handler.obtainMessage();
                    message.arg1 = 3;
                    handler.sendMessage(message);
                }
                sendDownloadStatus(0,fileUrl);
            } finally {
                try {
                    if (fos != null)
                        fos.close();
                    if (is != null)
                        is.close();
                    if (connection != null)
                        connection.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The last pending download shuts the executor down; shutdown() still lets already
                // queued tasks run. Only new submissions need the executor that download() recreates.
                synchronized (DownloadFileExcutorService.this) {
                    // The decrement and the shutdown run under the service lock, so a concurrent
                    // download() either submits to the old executor first or sees it shut down and
                    // replaces it.
                    if (downloadCount.decrementAndGet() == 0) {
                        executorService.shutdown();
                    }
                }
            }
        }
    }


    /**
     * Runs on the worker thread and builds a new message for each post.
     */
    private void sendDownloadStatus(int status,String url) {
        EventBusMessage eventBusMessage = new EventBusMessage();
        eventBusMessage.action = "js_download";
        eventBusMessage.value = status;
        eventBusMessage.setObject(url);
        EventBus.getDefault().post(eventBusMessage);
    }


    /**
     * The no-argument Handler binds to the looper of the thread that creates the service, so every
     * notification update runs there in posting order.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // arg1 selects the stage: 0 started (obj holds name and directory), 1 progress (arg2
            // percent), 2 done, 3 failed.
            switch (msg.arg1) {
                case 0:
                    int id = msg.arg2;
                    String titleWithFilePath = (String) msg.obj;
                    String title = "";
                    if (!TextUtils.isEmpty(titleWithFilePath)) {
                        // The regex splits only at the last comma: "正在下载-a,b.txt,/dir" gives
                        // "正在下载-a,b.txt" and "/dir", so commas in the file name survive.
                        String[] split = titleWithFilePath.split(",(?=[^,]*$)");
                        title = split[0];
                        // The title includes the "正在下载-" prefix. A 45-character title ending in
                        // ".pdf" becomes its first 30 characters, then ".....", then ".pdf", which
                        // is 39 characters.
                        if (title.length() > 40) {
                            String start = title.substring(0, 30);
                            int dotIndex = title.lastIndexOf(".");
                            String end = dotIndex >= 0 ? title.substring(dotIndex) : "";
                            title = start + "....." + end;
                        }
                        // Tapping the notification opens a content picker pointed at the save
                        // directory.
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setDataAndType(Uri.parse(split[1]), "*/*");
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                        notifyUtil.notify_progress(pIntent, R.mipmap.ic_launcher, "您有一条新通知", title, "正在下载中", false, false, false, id);
                    }
                    break;
                case 1:
                    int progress = msg.arg2;//百分比
                    // The maximum is fixed at 100 because arg2 carries a percent.
                    notifyUtil.notify_progress(100, progress, false);
                    break;
                case 2:
                    // Completion and failure both end the progress notification through the same
                    // call and differ only in the text shown.
                    notifyUtil.notify_progress_ok("下载完成");
                    break;
                case 3:
                    notifyUtil.notify_progress_ok("下载失败");
                    break;
                default:
                    break;
            }
        }
    };
}

/*
 * Checks a server for a newer app version, asks the user whether to update, downloads the package
 * in the background into the app's files directory with resumable writes, then offers to install
 * it. doCheck sends the request through HttpApp, and on success parseResult compares the installed
 * versionName with the server's appversion using isBigVersion. Choosing update calls
 * downloadNewVersion, which starts a DownloadTask and drives a progress dialog through
 * HttpDownloadListener. A finished download leads to installNewVersion; a failed one leads to
 * retryDownload, which can loop back into downloadNewVersion. Every path that ends without
 * installing reports to the optional callback, and a forced update removes every way to skip.
 */
package com.gardatra.mobilewoniu.utils.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.cyrorel.net.http.HttpApp;
import com.cyrorel.net.http.HttpResult;
import com.cyrorel.os.MyEngine;
import com.gardatra.mobilewoniu.session.UpdateVersionSession;
import com.gardatra.mobilewoniu.session.base.BaseResponseCallBack;
import com.gardatra.mobilewoniu.utils.L;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * All methods are static and keep no state of their own; the only mutable state lives inside each
 * DownloadTask instance.
 */
public class UpdateUtil {


    /**
     * 升级接口
     */
    public interface UpdateListening {
        /**
         * 检测完成
         */
        void onCheckFinished();
    }

    /**
     * 检测完成并告知原因
     */
    public interface CheckUpdateListening extends UpdateListening {
        /**
         * 检测完成回调
         *
         * @param reason 检测完成后的原因
         */
        void onCheckFinished(String reason);
    }

    /**
     * 检测是否更新
     *
     * @param activity 当前界面
     * @param path 请求地址
     */
    public static void checkUpdate(Activity activity, String path) {
        // With no callback, nobody is told when the check ends, and failures only show up as
        // printed stack traces.
        doCheck(activity, path, null);
    }

    /**
     * 检测升级信息
     *
     * @param activity 当前界面
     * @param path 请求地址
     * @param callback 检测完成回调
     */
    public static void checkUpdate(Activity activity, String path,
                                   UpdateListening callback) {
        doCheck(activity, path, callback);
    }

    /**
     * 执行检查操作
     *
     * @param activity 当前页面
     * @param path 请求地址
     * @param callback 检测完成回调
     */
    private static void doCheck(final Activity activity, String path, final UpdateListening callback) {
        //判断路径是否为空
        if (TextUtils.isEmpty(path))
            return;
        //开启网络环境
        HttpApp app = new HttpApp(activity);
        //升级请求
        UpdateVersionSession session = new UpdateVersionSession(path);
        //回调监听
        app.setOnHttpResultListener(new BaseResponseCallBack() {
            // Every callback branch checks CheckUpdateListening first because it is also an
            // UpdateListening. The instanceof tests are false for a null callback, so a null
            // callback is simply skipped.
            @Override
            public void onHttpResponse(HttpResult result) {
                //获取服务器数据
                String response = (String) result.getHttpSession().getResponseData();
                // On failure the response text is read but not used; a CheckUpdateListening gets
                // the network-error reason, and a plain UpdateListening gets only
                // onCheckFinished().
                if (result.isSuccess()) {
                    L.i(response);
                    // 处理返回结果
                    parseResult(activity, response, callback);
                } else {
                    //回调
                    if (callback instanceof CheckUpdateListening)
                        ((CheckUpdateListening) callback).onCheckFinished("\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5\uff01");
                    else if (callback instanceof UpdateListening)
                        callback.onCheckFinished();
                }
            }
        });
        app.request(session);
    }

    /**
     * 处理结果
     *
     * @param activity 当前界面
     * @param response 服务器数据
     * @param callback 检测完成回调
     */
    private static void parseResult(Activity activity, String response,
                                    final UpdateListening callback) {
        // Any failure in here, such as a missing package, a response that is not JSON, or a
        // missing data, isforce, apppath or appversion key, lands in the catch and is reported as
        // the unknown-error reason.
        try {
            //获取当前应用的版本号
            PackageInfo info = activity.getPackageManager().getPackageInfo(
                    activity.getPackageName(), 0);
            String versionName = info.versionName;
            if (!TextUtils.isEmpty(versionName)) {
                JSONObject json = new JSONObject(response);
                // data is read as text and parsed again, which works whether the server sends a
                // nested object or a JSON-encoded string, because getString coerces an object to
                // its JSON text.
                String data = json.getString("data");
                JSONObject newObj = new JSONObject(data);
                final boolean isForce = newObj.getBoolean("isforce");
                // appVersion is later passed as the fileName argument of downloadNewVersion, so
                // the saved package name carries the version.
                final String appPath = newObj.getString("apppath");
                final String appVersion = newObj.getString("appversion");
                // Only a strictly newer server version opens the dialog; an equal or older one
                // reports the already-latest reason.
                if (isBigVersion(versionName, appVersion)) {
                    String msg;
                    if (isForce)
                        msg = "\u53d1\u73b0\u65b0\u7248\u672c " + appVersion + " \uff0c\u8bf7\u66f4\u65b0\u3002";
                    else
                        msg = "\u53d1\u73b0\u65b0\u7248\u672c " + appVersion + " \uff0c\u662f\u5426\u66f4\u65b0\uff1f";

                    //告知用户有新版本，选择更新或者忽略
                    AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                    dialog.setTitle("\u66f4\u65b0\u63d0\u9192");
                    dialog.setMessage(msg);
                    // The dialog cannot be cancelled with back, so it closes only through its
                    // buttons; a forced update leaves update as the only button.
                    dialog.setCancelable(false);
                    dialog.setPositiveButton("\u66f4\u65b0",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    //执行操作
                                    downloadNewVersion(activity, appPath,
                                            appVersion, isForce, callback);
                                    dialog.dismiss();
                                }
                            });
                    // Only optional updates get the ignore button, which ends the check through
                    // onCheckFinished().
                    if (!isForce)
                        dialog.setNegativeButton("\u5ffd\u7565",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                        if (callback instanceof UpdateListening)
                                            callback.onCheckFinished();
                                    }
                                });
                    dialog.show();
                } else {
                    if (callback instanceof CheckUpdateListening)
                        ((CheckUpdateListening) callback).onCheckFinished("\u5f53\u524d\u5df2\u662f\u6700\u65b0\u7248\u672c");
                    else if (callback instanceof UpdateListening)
                        callback.onCheckFinished();
                }
            } else {
                if (callback instanceof CheckUpdateListening)
                    ((CheckUpdateListening) callback).onCheckFinished("\u65e0\u6cd5\u68c0\u6d4b\u7248\u672c\u53f7");
                else if (callback instanceof UpdateListening)
                    callback.onCheckFinished();
            }

        } catch (Exception e) {
            e.printStackTrace();
            //异常则返回
            if (callback instanceof CheckUpdateListening)
                ((CheckUpdateListening) callback).onCheckFinished("\u51fa\u73b0\u672a\u77e5\u5f02\u5e38");
            else if (callback instanceof UpdateListening)
                callback.onCheckFinished();
        }
    }

    /**
     * 下载升级包
     *
     * @param activity 当前界面
     * @param path 升级包路径
     * @param fileName 要保存的apk文件名
     * @param isForce 是否强制升级
     * @param callback 检测完成回调
     */
    public static void downloadNewVersion(final Activity activity, final String path,
                                          final String fileName, final boolean isForce,
                                          final UpdateListening callback) {
        //创建进度条弹窗
        final ProgressDialog pd = new ProgressDialog(activity);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setTitle("\u6b63\u5728\u4e0b\u8f7d");
        pd.setMessage("\u5f53\u524d\u4e0b\u8f7d\u8fdb\u5ea6");
        pd.setCanceledOnTouchOutside(false);
        // A forced download cannot be backed out of. Otherwise back closes the dialog, which fires
        // the dismiss listener below that stops the task.
        pd.setCancelable(!isForce);
        //开始下载异步任务
        final DownloadTask task = download(activity, path, "Download", fileName,
                new HttpDownloadListener() {

                    @Override
                    public void onProgress(int progress) {
                        // The task sends values from 0 to 100, which matches the ProgressDialog's
                        // default maximum of 100.
                        pd.setProgress(progress);
                    }

                    @Override
                    public void onCompleted(String filePath) {
                        // 下载完成处理
                        pd.setOnDismissListener(null);
                        pd.dismiss();
                        installNewVersion(activity, filePath, isForce);
                    }

                    @Override
                    public void onFailure(String message, Throwable t) {
                        // 下载失败重试
                        pd.setOnDismissListener(null);
                        pd.dismiss();
                        t.printStackTrace();
                        // The same path and fileName are reused, so a retry resumes from the
                        // partial file unless it was deleted after a FileNotFoundException.
                        retryDownload(activity, path, fileName, isForce,
                                callback);
                    }
                });
        // Task callbacks run on the main thread after this method returns, so this listener is in
        // place before any of them can fire. It is reached only when the user cancels.
        pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                //终止下载
                if (task != null)
                    task.interrupt();
                //回调
                if (callback instanceof UpdateListening)
                    callback.onCheckFinished();
            }
        });
        pd.show();
    }

    /**
     * Example: dir "Download", path ".../app.apk" and fileName "1.2.0" give the files directory
     * plus "/Download/app-1.2.0.apk". The replace collapses a doubled slash, such as one from a
     * dir that ends with "/".
     */
    public static String getFullPath(String dir, String path, String fileName) {
        String result = getDirPath(dir) + "/"
                + getFileName(path, fileName);
        return result.replace("//", "/");
    }

    /**
     * Creates the directory on demand; the result of mkdirs is not checked.
     */
    public static String getDirPath(String dir) {
        String result = MyEngine.getEngine().getContext()
                .getFilesDir() + "/" + dir;
        File dirPath = new File(result);
        if (!dirPath.exists())
            dirPath.mkdirs();
        return result;
    }

    /**
     * Needs a slash in path and a dot after the last slash: "a/b/app.apk" with "2.0" gives
     * "app-2.0.apk". Any other path, including an empty one, returns null.
     */
    public static String getFileName(String path, String fileName) {
        if (!TextUtils.isEmpty(path)) {
            int lastSlash = path.lastIndexOf("/");
            int lastPoint = path.lastIndexOf(".");
            if (lastSlash != -1 && lastPoint > lastSlash) {
                return path.substring(lastSlash + 1, lastPoint) + "-"
                        + fileName + path.substring(lastPoint);
            }
        }
        return null;
    }

    /**
     * 重试升级
     *
     * @param activity 当前界面
     * @param appPath 升级包路径
     * @param appVersion 要保存的apk文件名
     * @param isForce 是否强制升级
     * @param callback 检测完成回调
     */
    private static void retryDownload(final Activity activity,
                                      final String appPath, final String appVersion,
                                      final boolean isForce, final UpdateListening callback) {
        //弹窗
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle("\u8b66\u544a");
        dialog.setMessage("\u4e0b\u8f7d\u51fa\u73b0\u5f02\u5e38\uff0c\u8bf7\u5c1d\u8bd5\u91cd\u65b0\u4e0b\u8f7d\uff01");
        dialog.setCancelable(false);
        dialog.setPositiveButton("\u518d\u6b21\u5c1d\u8bd5",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        //重新执行升级操作
                        downloadNewVersion(activity, appPath, appVersion,
                                isForce, callback);
                        dialog.dismiss();
                    }
                });
        if (!isForce)
            dialog.setNegativeButton("\u5ffd\u7565",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                            if (callback instanceof UpdateListening)
                                callback.onCheckFinished();
                        }
                    });
        dialog.show();
    }

    /**
     * The dialog has no other button and cannot be cancelled, so it stays until install is tapped;
     * AlertDialog closes it after the click.
     */
    private static void installNewVersion(final Activity activity,
                                          final String filePath, final boolean isForce) {
        //弹窗
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle("\u5b8c\u6210");
        dialog.setMessage("\u4e0b\u8f7d\u5b8c\u6210\uff0c\u8bf7\u70b9\u51fb\u5b89\u88c5\u3002");
        dialog.setCancelable(false);
        dialog.setPositiveButton("\u5b89\u88c5", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //开启隐式意图
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK lets the installer start as its own task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                //判断安卓版本
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    File apkFile = new File(filePath);
                    Uri contentUri = FileProvider.getUriForFile(activity,
                            "com.gardatra.mobilewoniu.fileprovider", apkFile);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    intent.setDataAndType(contentUri,
                            "application/vnd.android.package-archive");
                } else {
                    //兼容7.0以下系统：安装器直接读文件，文件和它的目录须对其他应用可读
                    File apkFile = new File(filePath);
                    apkFile.setReadable(true, false);
                    // false as the second argument applies the permission to everyone, not only
                    // the owner; the execute bit lets the installer traverse the directory to
                    // reach the file.
                    apkFile.getParentFile().setExecutable(true, false);
                    intent.setDataAndType(Uri.fromFile(apkFile),
                            "application/vnd.android.package-archive");
                }
                //开始安装
                activity.startActivity(intent);
            }
        });
        dialog.show();
    }

    /**
     * 判断是不是高版本
     *
     * @param oldVersion 传入老版本号
     * @param newVersion 传入的新版本号
     * @return 返回True表示发现新版本，否则在当前版本
     */
    public static boolean isBigVersion(String oldVersion, String newVersion) {
        //分割老版本号
        String[] oldStr = oldVersion.split("\\.");
        //分割新版本号
        String[] newStr = newVersion.split("\\.");
        try {
            //循环新旧版本号数组，段数不同时缺少的段按0算
            for (int i = 0; i < Math.max(oldStr.length, newStr.length); i++) {
                // A non-numeric segment such as "1.2a" throws NumberFormatException, which is
                // caught below and yields false.
                int value = (i < newStr.length ? Integer.valueOf(newStr[i]) : 0)
                        - (i < oldStr.length ? Integer.valueOf(oldStr[i]) : 0);
                if (value > 0) {
                    L.i("\u8fd9\u662f\u4e00\u4e2a\u65b0\u7248\u672c\uff01");
                    return true;
                }
                if (value != 0) {
                    L.i("\u8fd9\u662f\u4e00\u4e2a\u65e7\u7248\u672c\uff01");
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when all segments are equal or after a parse error, so equal versions count as
        // not newer.
        L.i("\u8fd9\u662f\u4e00\u4e2a\u65e7\u7248\u672c\uff01");
        return false;
    }

    /**
     * 启动异步任务下载文件
     *
     * @param context 页面环境
     * @param url 要下载的链接
     * @param dir 存放的目录
     * @param fileName 要保存的apk文件名
     * @param listener 进度下载监听
     * @return 下载任务（文件存在应用自己的目录里，不需要SD卡）
     */
    public static DownloadTask download(Context context, String url,
                                        String dir, String fileName, HttpDownloadListener listener) {
        // The three strings reach doInBackground as params[0], params[1] and params[2] in this
        // order. Since API 11, execute() queues the task on AsyncTask's serial executor, so it
        // waits behind any other running AsyncTask.
        DownloadTask task = new DownloadTask(listener);
        task.execute(url, dir, fileName);
        return task;
    }

    /**
     * 进度下载监听器接口
     */
    public interface HttpDownloadListener {

        /**
         * 下载进度
         *
         * @param progress
         */
        void onProgress(int progress);

        /**
         * 下载完成
         *
         * @param filePath
         */
        void onCompleted(String filePath);

        /**
         * 下载失败
         *
         * @param message
         * @param t
         */
        void onFailure(String message, Throwable t);
    }

    /**
     * Android 内置的异步任务，下载文件
     */
    public static class DownloadTask extends AsyncTask<String, Integer, String> {

        /**
         * Set only when an exception is caught. onPostExecute tells a failure from an interrupt by
         * whether this is non-null.
         */
        Exception error;
        HttpDownloadListener listener;
        /**
         * Set by interrupt() and checked once per buffer read.
         */
        boolean interrupt = false;

        public DownloadTask(HttpDownloadListener listener) {
            this.listener = listener;
        }

        /**
         * 异步下载，doInBackground(Params... params) 中的 Params 由 execute 方法传入
         */
        protected String doInBackground(String... params) {
            //create url connection and make request
            File file = null;
            // Number of bytes already on disk, used both as the Range start and as the write
            // offset.
            long contentPosition = 0;
            HttpURLConnection connection = null;
            RandomAccessFile outputStream = null;
            InputStream inputStream = null;
            try {
                String url = params[0];
                final String path = getFullPath(params[1], url, params[2]);
                file = new File(path);
                // An existing file is treated as a partial download, and its length becomes the
                // resume offset.
                if (file.exists())
                    contentPosition = file.length();
                else
                    file.createNewFile();
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(15000);
                // 设置是否从httpUrlConnection读入，默认情况下是true; http请求实际上直到这个函数里面才正式发送出去
                connection.setDoInput(true);
                // 设置是否向httpUrlConnection输出
                connection.setDoOutput(false);
                // Asks the server only for the bytes after what is already on disk.
                if (contentPosition > 0)
                    connection.setRequestProperty("RANGE", "bytes=" + contentPosition + "-");
                // 正在同服务器建立连接；续传时请求的只是剩余部分，整个文件的长度另行获取
                final int contentLength = contentPosition > 0 ? getContentLength(url)
                        : connection.getContentLength();
                // log content length.
                L.d("TAG", "content length is " + contentLength);
                // Example: a 5,000,000-byte file already fully present makes both values
                // 5,000,000, so the path is returned at once without reading the body.
                if (contentPosition == contentLength) {
                    connection.disconnect();
                    return file.getPath();
                }
                // The request is actually sent here; an HTTP 404 surfaces as FileNotFoundException
                // from getInputStream.
                inputStream = connection.getInputStream();
                // 服务器不认Range时回的是整个文件，从头写
                if (contentPosition > 0 && connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL)
                    contentPosition = 0;
                //文件的随机访问实现，可从当前指针任意指定位置读取，或者写入字节。
                outputStream = new RandomAccessFile(file, "rw");
                //将当前偏移量设置为该文件末尾，这样就实现中断续传
                outputStream.seek(contentPosition);
                byte[] buffer = new byte[4096]; // 4k
                int read;
                int curr = 0;
                int progress = 0;
                // 读取文件字节流，并写入到本地文件
                while ((read = inputStream.read(buffer)) != -1 && !interrupt) {
                    // Example: a resume offset of 1,000,000, curr of 500,000 and a contentLength
                    // of 2,000,000 give progress (1,500,000 / 2,000,000) * 100 = 75.
                    curr += read;
                    outputStream.write(buffer, 0, read);
                    progress = (int) ((curr + contentPosition) * 1.0
                            / contentLength * 1.0 * 100);
                    L.d("TAG", "download percent is " + progress);
                    // Progress is published only when the total length is known, since an unknown
                    // length of -1 would produce negative values.
                    if (contentLength > 0)
                        publishProgress(progress);
                }
                // An interrupted download returns null and leaves error null, so the partial file
                // stays for a later resume.
                if (interrupt) {
                    return null;
                }
                // close stream and disconnect.
                return file.getPath();
            } catch (FileNotFoundException e) {
                // The file is deleted so that a later attempt starts from zero instead of
                // resuming.
                if (file != null)
                    file.delete();
                e.printStackTrace();
                error = e;
            } catch (Exception e) {
                e.printStackTrace();
                error = e;
            } finally {
                // Streams and the connection are closed whether the download succeeded, failed or
                // was interrupted; a close failure only records error and does not change an
                // already-returned path.
                try {
                    if (outputStream != null)
                        outputStream.close();
                    if (inputStream != null)
                        inputStream.close();
                    if (connection != null)
                        connection.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                    error = e;
                }
            }
            return null;
        }

        /**
         * onProgressUpdate(Progress... values) 中的 Progress 由 publishProgress((Progress)
         * goProgress) 传入
         */
        protected void onProgressUpdate(Integer... args) {
            // Runs on the main thread, so the listener can touch the progress dialog directly.
            final int progress = args[0];
            if (listener != null)
                listener.onProgress(progress);
        }

        /**
         * onPostExecute(Result result)中的 Result 是 doInBackground 的返回值，一般是文件的下载路径
         */
        protected void onPostExecute(String result) {
            // Runs on the main thread. A non-null result means success; null with an error means
            // failure; null without an error, meaning an interrupt, notifies nobody.
            if (result != null) {
                if (listener != null)
                    listener.onCompleted(result);
            } else {
                if (listener != null && error != null)
                    listener.onFailure(error.getMessage(), error);
            }
        }

        public void interrupt() {
            interrupt = true;
        }

        /**
         * Opens a separate connection without a Range header so the reported length is the whole
         * file's. Only the headers are needed, and the connection is closed right after.
         */
        private int getContentLength(String url) throws Exception {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            // 设置是否从httpUrlConnection读入，默认情况下是true; http请求实际上直到这个函数里面才正式发送出去
            connection.setDoInput(true);
            // 设置是否向httpUrlConnection输出（输出会把GET变成POST）
            connection.setDoOutput(false);
            connection.connect();
            final int contentLength = connection.getContentLength();
            connection.disconnect();
            return contentLength;
        }
    }

    /**
     * True only when external storage is mounted with read and write access; a read-only mount
     * returns false.
     */
    public static boolean isMountedSDCard() {
        String status = Environment.getExternalStorageState();
        return status.equals(Environment.MEDIA_MOUNTED);
    }

}

/*
 * Prompts for an in-app APK update and then performs it. updateInfo stores the URL and posts to
 * the Handler, which shows the prompt. Accepting opens a progress dialog and starts a background
 * thread that streams the file to a fixed path on external storage, posting progress, completion
 * or failure back to the Handler. On completion the archive must exist and have the same package
 * name and signatures as the installed app before it is handed to the system installer.
 * interceptFlag is shared between the cancel button and the download thread.
 */
package com.lanrodex.xcxxl.jw2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

// -----------------------------------------------------------------//
//UpdateUnit 负责下载并安装新版本apk的类
//此版本没有进行断点续传功能  ,简单实现带进度条下载
//----------------------------------------------------------------------//

public class UpdateUnit {
    public static String TAG = "cocos2d-x debug info";
    /**
     * These are the message what-values that handleMessage switches on.
     */
    private final static int DOWN_OVER = 1;
    private final static int DOWN_UPDATE = 0;
    private final static int DOWN_FAIL = 2;
    private final static int NOTICEDIALOG = 10;

    /**
     * The download thread writes this value and the Handler reads it when handling DOWN_UPDATE.
     */
    private int progress;
    private Thread downloadThread;
    private TextView tv_bfb;
    private Button bt_down;
    private String upDateMSG = "检测到游戏有新的版本，为了您的完整游戏体验，建议您更新新的版本";
    private String apkName = "xcxxlvivo.apk";
    private String url;
    /**
     * The cancel button sets this flag, and the download loop checks it after each chunk is
     * written.
     */
    private boolean interceptFlag = false;

    private XcXxlActivity context;
    private ProgressBar progressBar;

    /**
     * These paths are computed once when the class loads. saveFilePath must equal savePath plus
     * apkName, because the download writes to savePath/apkName while the checks and the install
     * read saveFilePath.
     */
    private static String ROOT = Environment.getExternalStorageDirectory().getPath();
    private static String savePath = ROOT + "/download/";
    private static String saveFilePath = savePath + "xcxxlvivo.apk";


    /**
     * The Handler field binds to the Looper of the thread running this constructor, so the unit
     * should be built on the UI thread where the dialogs are shown.
     */
    public UpdateUnit(XcXxlActivity context) {
        this.context = context;
    }

    public void updateInfo(String url){
        Log.d("cocos2d-x debug info", "updateInfo====" +url);
        this.url = url;
        Log.d(TAG, "ROOT==" + ROOT);
        // Posting, rather than calling shownoticeDialog directly, runs the dialog on the Handler's
        // thread whatever thread calls updateInfo.
        handler.sendEmptyMessage(NOTICEDIALOG);//弹出框
    }

    private void shownoticeDialog() {
        Log.d("cocos2d-x debug info", "shownoticeDialog====");
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("软件版本更新");
        builder.setMessage(upDateMSG);

        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The host is told before the download dialog opens; showdownDialog then starts
                // the download itself.
                context.NeedUpdateApkCallOk();
                showdownDialog();
            }
        });
        builder.setNeutralButton("以后再说", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Deferring only notifies the host; nothing is downloaded.
                context.NeedUpdateApkCallCancel();
            }
        });
        builder.setCancelable(false);//屏幕外点击无效
        builder.create();
        builder.show();
    }

    private void showdownDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.update_down, null);

        // The Handler later updates these views. DOWN_UPDATE messages can only arrive after this
        // assignment, because the download starts at the end of this method.
        progressBar = view.findViewById(R.id.progressBar);
        tv_bfb = view.findViewById(R.id.tv_bfb);
        bt_down = view.findViewById(R.id.bt_down);

        builder.setView(view);
        bt_down.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });

        builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface di, int i) {
                di.dismiss();
                // The thread stops at its next loop check rather than immediately.
                interceptFlag = true;
                context.NeedUpdateApkCallCancel();
            }
        });
        builder.setCancelable(false);
        builder.create();
        builder.show();
        // The download starts after the dialog is shown, so the progress views already exist.
        downloadAPK();//线程下载并安装
    }

    private Runnable downAPKRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                URL urlOBJ = new URL(url);//apk下载地址
                HttpURLConnection httpURLConnection = (HttpURLConnection) urlOBJ.openConnection();
                httpURLConnection.connect();

                // HttpURLConnection reports -1 here when the server sends no length.
                int length = httpURLConnection.getContentLength();
                InputStream is = httpURLConnection.getInputStream();

                File file = new File(savePath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                // This resolves to the same file as saveFilePath.
                File apkFile = new File(savePath, apkName);
                FileOutputStream fos = new FileOutputStream(apkFile);

                int count = 0;
                byte buf[] = new byte[1024];

                do {
                    int numread = is.read(buf);
                    // At end of stream read returns -1; Math.max keeps the count from going down.
                    count += Math.max(numread, 0);
                    // For example, 512000 of 1024000 bytes gives 0.5 * 100 = 50. One progress
                    // message is posted per chunk.
                    progress = (int) (((float) count / length) * 100);
                    handler.sendEmptyMessage(DOWN_UPDATE);//发送更新进度条消息

                    // A read of zero or less ends the copy: DOWN_OVER follows the last progress
                    // message and leads to the check and install.
                    if (numread <= 0) {
                        //下载完毕
                        handler.sendEmptyMessage(DOWN_OVER);//下载完毕通知安装
                        break;
                    }
                    fos.write(buf, 0, numread);
                } while (!interceptFlag);//点击取消停止下载

                //关闭
                fos.close();
                is.close();
            } catch (Exception e) {
                // Any failure here, such as a bad URL, a network error or a file error, ends in
                // the failure toast.
                handler.sendEmptyMessage(DOWN_FAIL);
                e.printStackTrace();
            }
        }
    };


    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the Handler's thread, so view updates and dialogs happen there rather than
            // on the download thread.
            switch (msg.what) {
                case DOWN_UPDATE:
                    tv_bfb.setText(progress + "%");
                    progressBar.setProgress(progress);
                    break;
                case DOWN_OVER:
                    ApkCheckAndInstall();
                    break;
                case DOWN_FAIL:
                    Toast.makeText(context, "文件下载失败！", Toast.LENGTH_LONG).show();
                    break;
                case NOTICEDIALOG:
                    shownoticeDialog();//显示更新版本窗口
                    break;
            }
        }
    };

    private void downloadAPK() {
        downloadThread = new Thread(downAPKRunnable);
        downloadThread.start();
    }

    public void ApkCheckAndInstall() {
        Log.d(TAG, "apkName ===" + apkName);
        context.getPackageManager();

        //检测apk是否存在于磁盘，且是本游戏、与已安装版本签名相同的安装包
        if (checkApkIsExists(apkName) && checkApkIsSameApp()) {
            Log.d(TAG, "apk 存在未安装 ===未安装");
            installApk(new File(saveFilePath));

        }

    }

    //判断apk是否存在于磁盘
    private boolean checkApkIsExists(String pkgName) {
        try {
            if (pkgName.equals("")) {
                return false;
            }
            // Only the fixed saveFilePath is tested; the name argument is checked just for being
            // empty.
            if (!new File(saveFilePath).exists()) {
                Log.d(TAG, "apkFile  !====null");
                return false;
            }
        } catch (Exception e) {
            Log.d(TAG, "func-checkApkIsExists----e: " + e.toString());
        }
        return true;
    }

    //判断下载的apk与已安装的游戏包名、签名相同，否则提示下载失败
    private boolean checkApkIsSameApp() {
        try {
            PackageManager pm = context.getPackageManager();
            // getPackageArchiveInfo parses the uninstalled archive and returns null when it cannot
            // be read.
            PackageInfo apkInfo = pm.getPackageArchiveInfo(saveFilePath, PackageManager.GET_SIGNATURES);
            PackageInfo appInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (apkInfo != null && appInfo.packageName.equals(apkInfo.packageName)
                    && Arrays.equals(appInfo.signatures, apkInfo.signatures)) {
                return true;
            }
        } catch (Exception e) {
            Log.d(TAG, "func-checkApkIsSameApp----e: " + e.toString());
        }
        // Reached on a mismatch or an exception, which shows the download-failure toast.
        handler.sendEmptyMessage(DOWN_FAIL);
        return false;
    }

    public void installApk(File file) {
        Log.d("cocos2d-x debug info", "BUG HERE ... 13");

        //隐式意图打开安装界面
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        Log.i(TAG, "安装路径==" + file.toString());

        //适配AndroidN,使用FileProvider兼容。
        Uri fileUri;
        // From API 24, passing a file URI to another app throws, so a content URI comes from
        // FileProvider. Its authority, the package name plus ".fileprovider", must match the
        // provider declared in the manifest.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //N>=24  AndroidManifest.xml 需添加provider  <provider  android:name="android.support.v4.content.FileProvider">...</provider>
            Log.d(TAG, "Build.VERSION.SDK_INT>=N24");
            fileUri = FileProvider.getUriForFile(
                    context,
                    context.getApplicationContext().getPackageName() + ".fileprovider", file);
        } else {
            fileUri = Uri.fromFile(file);
        }

        //设置intent 打开文件，数据和类型，打开archive格式类型的数据
        intent.setDataAndType(fileUri, "application/vnd.android.package-archive");

        //activity接收到后，在新的task中启动
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        //申请临时权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Gives the installer temporary read access to the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        try {
            //启动activity到系统安装界面
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // Shown when no activity can handle the install intent.
            Toast.makeText(context, "没有找到打开此类文件的程序", Toast.LENGTH_SHORT).show();
        }
    }

    // 获取文件mime类型
    public static String getMIMEType(File f) {
        String fileName = f.getName();

        //获取后缀名前的分隔符"."在fileName中的位置,截取后缀名
        String end=fileName.substring(fileName.lastIndexOf(".")+1,fileName.length()).toLowerCase();

        //根据后缀名获得mime类型
        MimeTypeMap myMime = MimeTypeMap.getSingleton();
        // Returns null when the extension is not known to the map.
        String mimeType = myMime.getMimeTypeFromExtension(end);

        Log.d(TAG, "var1++" + mimeType);
        Log.d(TAG, "var2++" + fileName);
        Log.d(TAG, "var3++" + end);

        return mimeType;
    }
}

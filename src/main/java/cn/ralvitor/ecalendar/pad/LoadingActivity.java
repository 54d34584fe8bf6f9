/*
 * Shows a consent dialog on first launch, or skips it once a stored preference says the user
 * agreed. It then points GloableData.huangliPath at the app's private files directory, starts
 * extracting the bundled calendar data on a worker thread, and sends a JUMP message that opens
 * StartActivity. The jump does not wait for the extraction thread, so StartActivity can open
 * before the data is ready. The path must be set before Chushihua, because the thread builds its
 * extraction target from it.
 */
package cn.ralvitor.ecalendar.pad;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import cn.ralvitor.ecalendar.pad.common.AlertDialogUtils;
import cn.ralvitor.ecalendar.pad.common.EActivity;
import cn.ralvitor.ecalendar.pad.common.GloableData;
import cn.ralvitor.ecalendar.pad.common.ZipManager;
import cn.ralvitor.ecalendar.pad.config.Preferences;
import cn.ralvitor.ecalendar.pad.manager.OtherDataDBManager;

public class LoadingActivity extends EActivity {
    /**
     * Message code that the handler matches to open StartActivity and close this screen.
     */
    public final static int JUMP = 99; 
    private AlertDialog ad;
    Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            switch(msg.what){
                case JUMP: {
                	Intent intent = new Intent(LoadingActivity.this,StartActivity.class);
                	startActivity(intent);
                    // Finishing here keeps this loading screen out of the back stack behind
                    // StartActivity.
                    finish();
                    break;
                }
            }
        };
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_activity);
        
        if ( !Preferences.getInstance(this).getContinueEntryApplication()) { // 创建弹出框
            ad = AlertDialogUtils.createAlertDialog(this,
                    0, getString(R.string.loading_dialog_notice), getString(R.string.loading_dialog_message), "继续", "取消",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Storing true sends later launches down the else branch, so the
                            // dialog is not shown again.
                            Preferences.getInstance(LoadingActivity.this).setContinueEntryApplication(true);
                            GloableData.huangliPath = getApplicationContext().getFilesDir().getPath();
                            Chushihua(LoadingActivity.this);
                            handler.sendEmptyMessage(JUMP);
                            ad.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Declining closes the screen without setting the path or initializing
                            // any data.
                            ad.dismiss();
                            finish();
                        }
                    });
        } else {
            GloableData.huangliPath = getApplicationContext().getFilesDir().getPath();
            Chushihua(this);
            // The 300 ms delay keeps the loading layout on screen briefly. The extraction keeps
            // running on its own thread after the jump.
            handler.sendEmptyMessageDelayed(JUMP, 300);
        }
    }

    /**
     * 
     * 数据初始化
     */
    private void Chushihua(final Context context) {
        // Unzipping assets and reading the database happen off the UI thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    // 是否有数据库，没有数据库，直接解压文件
                    if (ZipManager.checkFileAlmanacExists() == false) {
                        ZipManager.extnativeZipFileList(context.getResources().getAssets()
                                .open("etouch_ecalendar.zip"), GloableData.huangliPath + "/");
                    } else {
                        // 获取当前的数据库版本，和string.xml中的版本进行比较，如果较低就重新解压
                        OtherDataDBManager ddm = new OtherDataDBManager(context);
                        int dbVersion = ddm.getDbVersion();
                        // The manager is closed right after the version is read, before any
                        // extraction below.
                        ddm.close();

                        // For example, a stored version of 3 and a resource value of "4" trigger
                        // re-extraction, while an equal or higher stored version skips it. A
                        // resource value that is not an integer throws, and the catch block below
                        // handles it.
                        int datadbVersionCode = Integer.valueOf(context.getResources().getString(
                                R.string.datadbVersionCode));

                        // 版本较低，进行数据库更新
                        if (dbVersion < datadbVersionCode) {
                            ZipManager.extnativeZipFileList(context.getResources().getAssets()
                                    .open("etouch_ecalendar.zip"), GloableData.huangliPath + "/");
                        }
                    }
                    // The flag is reached only when every step above finished without throwing.
                    Preferences.getInstance(LoadingActivity.this).setCityChuShiHua(true);
                } catch (Exception e) {
                    e.printStackTrace();
                    // The next screen is open by now, so the failure is told in a toast.
                    handler.post(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(), "日历数据初始化失败", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }.start();
    }

}

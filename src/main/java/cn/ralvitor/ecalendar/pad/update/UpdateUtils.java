/*
 * Checks on a background thread whether the server's version code is higher than the installed one
 * and, if so, sends message 1 to a handler that shows a dialog for opening the download link. The
 * fields pi and ub are written by the thread and read by the handler, which works because the
 * message is sent only after both are set.
 */
package cn.ralvitor.ecalendar.pad.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.ralvitor.ecalendar.pad.common.AlertDialogUtils;

import java.util.Date;
import java.util.Hashtable;

public class UpdateUtils {
	private PackageInfo pi;
	private Context ctx;
	private UpdateBean ub;
	private AlertDialog ad;

	public void CheckUpdate(Context ctx){
		this.ctx = ctx;
		new Thread(){
			public void run(){
				System.out.println("检查升级");
				UpdatePreferences pre = UpdatePreferences.getInstance(ctx);
				long nowTime =new Date().getTime();//当前时间
				// 21600000 ms is six hours: a last check seven hours ago gives 25200000 ≥
				// 21600000, so the check runs.
				if(pre.getIsAutoCheckUpdate()&& (pre.getIsNeedCheckUpdate() || nowTime - pre.getUpdateTime() >= 21600000)){
					// The time is saved before the request, so a failed request still waits out
					// the interval unless the need-check flag is set.
					pre.setUpdateTime(nowTime);
					try {
						ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
						String APPKEY = (String)ai.metaData.get("APPKEY");
						
						PackageManager pm = ctx.getPackageManager();
						pi = pm.getPackageInfo(ctx.getPackageName(), 0);
						UpdateSax us = new UpdateSax(ctx);
						Hashtable<String, String> table = new Hashtable<String, String>();
						table.put("rtp", "CheckVersion");
						table.put("package", pi.packageName);
						if(APPKEY!= null){
							table.put("appid", APPKEY);
						}
						table.put("platform", "android");
						ub = us.getMsgFromNetwork(null, null, table);
						System.out.println(ub.beanToString());
						if(ub != null){
							// Server code 12 against installed 11 sets the flag and shows the
							// dialog; an equal or lower code clears the flag.
							if(ub.getVer_code() > pi.versionCode){
								pre.setIsNeedCheckUpdate(true);
								handler.sendEmptyMessage(1);
							}else{
								pre.setIsNeedCheckUpdate(false);
							}
							}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					System.out.println("停止检查升级");
				}
			}
		}.start();
	}
	
	
   /**
    * A Handler built without a Looper is tied to the constructing thread, so UpdateUtils must be
    * created on a thread that has one, such as the main thread.
    */
   Handler handler = new Handler(){
	public void handleMessage(Message msg) {
		switch(msg.what){
		case 1:
			String message = "";
			if(pi != null){
				message+="本地版本:"+pi.versionName+"\n";
			}
			
			if(ub!=null){
				message+="服务器版本:"+ub.getVer_name()+"\n描述:"+ub.getVer_desc();
			}
			try {
				ad = AlertDialogUtils.createAlertDialog(ctx, 0, "有可用更新", message, "立即更新", "下次再说", new View.OnClickListener() {
				public void onClick(View v) {
					Uri uri = Uri.parse(ub.getRes_url());
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					// NEW_TASK lets the view intent start from a context that may not be an
					// Activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ctx.startActivity(intent);
					ad.dismiss();
				}
			}, null);
			
			} catch (Exception e) {
				
			}
			break;
		}
		
	}
};


}

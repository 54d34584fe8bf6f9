/*
 * Shows the update settings screen, with a row that toggles the stored auto-check preference and a
 * button that starts a manual version check. CheckUpdate queries the server through UpdateSax on a
 * worker thread. It reports to the main-thread handler with START_GET, then either GET_SUCCESS
 * carrying an UpdateBean or ERROR. The handler opens and cancels a progress dialog, and for status
 * 1000 it stores the bean in ub and calls UpdateResultDialog. That method compares ver_code with
 * the installed versionCode and may open res_url. START_GET must reach the handler first, because
 * the later messages cancel the dialog that START_GET creates.
 */
package cn.ralvitor.ecalendar.pad.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.ralvitor.ecalendar.pad.R;
import cn.ralvitor.ecalendar.pad.common.AlertDialogUtils;

import java.util.Hashtable;

/**
 * 检查更新界面
 */
public class UpdateAppActivity extends Activity{
	
		
	private AlertDialog ad;
	private LinearLayout ll_checkUpdate;
	private CheckBox cb_isAutoCheckUpdate;
	private UpdatePreferences uPreferences;//保存更新流程中所要设置的东西
	private Button btn_checkUpdateNow;//立即检查更新按钮
	private ProgressDialog pdialog;
	private UpdateBean ub = new UpdateBean();
	private Context c;
	/**
	 * Read from the APPKEY metadata in onCreate, and sent as the appid parameter only when it is
	 * non-null.
	 */
	private String AppKey = "";//metadata中开发者申请的key
	private String packageName = "";//获得本应用包名
	public static final int START_GET = 1;
	public static final int GET_SUCCESS = 2;
	public static final int ERROR = 100;
	public static final String rtp = "rtp";
	public static final String rtp_value = "CheckVersion";
	public static final String app_mark = "package";
	public static final String app_auth = "appid";
	public static final String platform = "platform";
	public static final String platform_value = "android";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_app_activity);
		uPreferences = UpdatePreferences.getInstance(this);
		//此处从metadata中获得自己的key值
		try {
			ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			AppKey = (String) ai.metaData.get("APPKEY");
			packageName = ai.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Seeds ub with the versionCode extra, or 0 when the extra is absent, until a successful
		// check replaces ub.
		ub.setVer_code(getIntent().getIntExtra("versionCode", 0));
		Init();
	}
	public void Init()
	{
		// The handler uses c to build its dialogs and the worker thread uses it to build
		// UpdateSax.
		c = this;
		ll_checkUpdate = (LinearLayout)findViewById(R.id.LinearLayout02);
		cb_isAutoCheckUpdate = (CheckBox)findViewById(R.id.CheckBox01);
		btn_checkUpdateNow = (Button)findViewById(R.id.Button01);
		cb_isAutoCheckUpdate.setChecked(uPreferences.getIsAutoCheckUpdate());
		ll_checkUpdate.setOnClickListener(onClick());
		btn_checkUpdateNow.setOnClickListener(onClick());
	}
	public View.OnClickListener onClick()
	{
		return new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				switch(v.getId())
				{
				// Tapping anywhere on the row flips the checkbox and saves the new value at once.
				case R.id.LinearLayout02:
					if(cb_isAutoCheckUpdate.isChecked())
					{
						cb_isAutoCheckUpdate.setChecked(false);
						uPreferences.setIsAutoCheckUpdate(false);
					}else{
						cb_isAutoCheckUpdate.setChecked(true);
						uPreferences.setIsAutoCheckUpdate(true);
					}
					break;
				case R.id.Button01:
					CheckUpdate();
					break;
				}
			}
		};
	}
	public void CheckUpdate()
	{
		// The network request runs off the main thread, and every UI change is sent back through
		// the handler.
		new Thread()
		{
			public void run() 
			{
				try
				{
					handler.sendEmptyMessage(START_GET);
					// The request parameters are rtp=CheckVersion, the package name, appid when
					// present, and platform=android.
					Hashtable<String, String> table = new Hashtable<String, String>();  
					table.put(rtp, rtp_value);
					table.put(app_mark, packageName);//本应用包名
					
					if(AppKey != null)
						table.put(app_auth, AppKey);
					table.put(platform, platform_value);
					//从网络获取更新信息
					UpdateSax upDate = new UpdateSax(c);
					// The handler is passed in, so UpdateSax can post its own messages to it.
					UpdateBean bean = upDate.getMsgFromNetwork(handler,null,table);
						
					Message msg = new Message();
					msg.what = GET_SUCCESS;
					msg.obj = bean;
					handler.sendMessage(msg);
				}
				catch(Exception e)
				{
					// Any exception from building, sending or parsing the request is reported to
					// the user as ERROR.
					handler.sendEmptyMessage(ERROR);
					e.printStackTrace();
				}
			}
		}.start();
	}
	Handler handler = new Handler(){
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			
				case START_GET:
					pdialog = new ProgressDialog(c);
					pdialog.setMessage("正在检查更新...");
					pdialog.show();
					break;
				case GET_SUCCESS:
					//接收msg,执行操作
					UpdateBean bean = (UpdateBean)msg.obj;
					// When the bean is null, only the progress dialog is closed and nothing else
					// is shown.
					if(bean != null)
					{
						switch(bean.getStatus())
						{
							// Only status 1000 is treated as a valid answer; any other status is
							// posted again as ERROR, which shows the failure toast.
							case 1000:
								ub = bean;
								UpdateResultDialog();
								break;
								default:
									handler.sendEmptyMessage(UpdateAppActivity.ERROR);
									break;
						}
					}
					pdialog.cancel();
					break;
				case ERROR:
					pdialog.cancel();
					Toast.makeText(UpdateAppActivity.this, "网络或服务器异常,请重试！", Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};
	public void UpdateResultDialog()
	{
		try {
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			// -1 is UpdateBean's default, so a negative code means the server gave no version. Only
			// the error toast is shown then.
			if(ub.getVer_code() < 0) {
				Toast.makeText(this, "网络或服务器异常", Toast.LENGTH_SHORT).show();;
				return;
			}
			// The comparison uses plain integers: server 12 against installed 11 shows the update
			// dialog, while an equal or lower server code shows the up-to-date dialog.
			if(ub.getVer_code() > pi.versionCode)
			{
				ad = AlertDialogUtils.createAlertDialog(c,0,"有可用更新", 
						"本地版本:"+ pi.versionName + "\n服务器版本:"+ ub.getVer_name() + "\n更新描述:"+ ub.getVer_desc(),"立即更新" , "取消",new View.OnClickListener(){

							@Override
							public void onClick(View v) {
								// res_url is opened with ACTION_VIEW, and then this screen closes.
								Uri uri = Uri.parse(ub.getRes_url());
								Intent it = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(it);
								ad.dismiss();
								UpdateAppActivity.this.finish();
							}
						}, null);
			}
			else
			{
				ad = AlertDialogUtils.createOneAlertDialog(c,0,"无可用更新", 
						"本地版本:"+ pi.versionName + "\n服务器版本:"+ ub.getVer_name() + "\n软件已经是最新版本，没有可用更新","确定" ,null);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

}

/*
 * Settings screen for turning auto backup on or off, making a backup, or restoring from one.
 * onCreate binds the three rows to click listeners, shows the stored auto-backup flag in a
 * checkbox, and asks BackupAndRecoveryData to check whether festival and task data from an old
 * version need importing. Backup and recovery each run on a fresh BackupAndRecoveryData made only
 * when the user confirms the notice dialog.
 */
package cn.ralvitor.ecalendar.pad.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import cn.ralvitor.ecalendar.pad.R;
import cn.ralvitor.ecalendar.pad.common.BackupAndRecoveryData;
import cn.ralvitor.ecalendar.pad.common.EActivity;
import cn.ralvitor.ecalendar.pad.config.Preferences;

public class BackupAndRecoveryActivity extends EActivity 
{
	private LinearLayout ll_autoBackup,ll_backup,ll_recovery;
	private CheckBox cb_autoBackup;
	private Preferences preference;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.backup_and_recovery_activity);
		preference=Preferences.getInstance(this);
		
		ll_autoBackup=(LinearLayout)findViewById(R.id.linearLayout_backupAndRecovery_autoBackup);
		ll_backup=(LinearLayout)findViewById(R.id.linearLayout_backupAndRecovery_backup);
		ll_recovery=(LinearLayout)findViewById(R.id.linearLayout_backupAndRecovery_recovery);
		
		// Each call to onClick() builds a new listener; the listeners hold no state and pick the
		// action by the clicked view's id.
		ll_autoBackup.setOnClickListener(onClick());
		ll_backup.setOnClickListener(onClick());
		ll_recovery.setOnClickListener(onClick());
		
		cb_autoBackup=(CheckBox)findViewById(R.id.checkBox1);
		// The checkbox only mirrors the stored preference; clicking the row changes the value, and
		// the box is then set from it again.
		cb_autoBackup.setChecked(preference.getIsAutoBackup());
		
		BackupAndRecoveryData backAndRecoveryData=new BackupAndRecoveryData(this);
		backAndRecoveryData.CheckIsHaveOldVersionFestialAndTask();//检查是否是老版数据需要导入
	}
	
	/**
	 * 控件点击事件监听器
	 */
	private android.view.View.OnClickListener onClick() {
		return new android.view.View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				switch (v.getId())
				{
				case R.id.linearLayout_backupAndRecovery_autoBackup:
					// The stored flag is flipped first and then read back, so the checkbox always
					// shows what was saved.
					preference.setIsAutoBackup(!preference.getIsAutoBackup());
					cb_autoBackup.setChecked(preference.getIsAutoBackup());
					break;
				case R.id.linearLayout_backupAndRecovery_backup:
					// A null negative listener just closes the dialog, so the backup runs only
					// after OK.
					AlertDialog.Builder builder=new AlertDialog.Builder(BackupAndRecoveryActivity.this);
					builder.setTitle(R.string.notice).setMessage(R.string.settings_backupAndRecovery_backup_notice).setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							BackupAndRecoveryData backAndRecoveryData=new BackupAndRecoveryData(BackupAndRecoveryActivity.this);
							backAndRecoveryData.BackupEcalendarData(true);
						}
					}).setNegativeButton(R.string.btn_cancel, null).show();
					break;
				case R.id.linearLayout_backupAndRecovery_recovery:
					// Recovery follows the same pattern and runs only after OK is pressed in its
					// notice dialog.
					AlertDialog.Builder builder1=new AlertDialog.Builder(BackupAndRecoveryActivity.this);
					builder1.setTitle(R.string.notice).setMessage(R.string.settings_backupAndRecovery_recovery_notice).setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							BackupAndRecoveryData backAndRecoveryData=new BackupAndRecoveryData(BackupAndRecoveryActivity.this);
							backAndRecoveryData.RecoveryEcalendarData(true);
						}
					}).setNegativeButton(R.string.btn_cancel, null).show();
					break;
				default:
					break;
				}
			}
		};
	}

}

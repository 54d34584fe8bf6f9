/*
 * Edits one user festival held in a MyFestivalBean. onCreate fills the bean from a serialized
 * "festival" intent extra, or leaves a new bean with rawType 0. Init binds the views and shows the
 * bean's fields. One click listener opens pickers and dialogs that write straight back into the
 * bean and refresh the matching text. Save and delete go through DBManager, set the backup flag in
 * Preferences, send three broadcasts and post message 1 to the handler, which finishes the
 * activity and updates the pinned festival id.
 */
package cn.ralvitor.ecalendar.pad.view;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.pad.R;
import cn.ralvitor.ecalendar.pad.bean.MyFestivalBean;
import cn.ralvitor.ecalendar.pad.common.DatePickerDialog;
import cn.ralvitor.ecalendar.pad.common.EActivity;
import cn.ralvitor.ecalendar.pad.config.Preferences;
import cn.ralvitor.ecalendar.pad.manager.DBManager;

public class AddFestivalActivity extends EActivity {
	private EditText edt_festivalName;
	private TextView tv_festivalDate;
	private TextView tv_festivalTime;
	private TextView tv_festivalType;
	private TextView tv_festivalCycle;
	private TextView tv_festivalZhiding;
	private Button btn_save;
	private Button btn_delete;
	private Button btn_close;
	private String[] str_types;
	private String[] str_cycles;
	private String[] str_cycle_less;
	private String[] str_cycle_onlyYear;
	/**
	 * The single working copy that every dialog edits; nothing reaches the database until save or
	 * delete is confirmed.
	 */
	private MyFestivalBean myFestivalBean = new MyFestivalBean();
	private String final_str_nian;
	private String final_str_yue;
	private String final_str_ri;
	private String[] nongli_months;
	private String[] nongli_days;
	/**
	 * Set to this activity in Init and used to send the refresh broadcasts.
	 */
	private Context c;
	/**
	 * Kept in a field so the OK callback can read the values the user picked.
	 */
	private DatePickerDialog datePicker;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.festival_add);
		str_types = getResources().getStringArray(R.array.festivalTypes);
		str_cycles = getResources().getStringArray(R.array.festivalCycles);
		// Holds the first two cycle entries, so indexes 0 and 1 mean the same cycle here as in
		// str_cycles.
		str_cycle_less = new String[]{str_cycles[0],str_cycles[1]};
		// Its single entry is str_cycles[1], the only cycle offered for types 2 and 3.
		str_cycle_onlyYear = new String[]{str_cycles[1]};
		final_str_nian = this.getResources().getString(R.string.str_year);
		final_str_yue = this.getResources().getString(R.string.str_month);
		final_str_ri = this.getResources().getString(R.string.str_day);
		nongli_months = CnNongLiManager.lunarMonth;
		nongli_days = CnNongLiManager.lunarDate;
		String festival = getIntent().getStringExtra("festival");
		// A missing or empty extra means a new festival, so the bean keeps its defaults.
		if(festival!=null&&!festival.equals(""))
		    myFestivalBean.stringToBean(festival);
		else {
		    myFestivalBean.rawType = 0;
        }
		Init();
	}
	public void Init(){
		c = this;
		edt_festivalName = (EditText) findViewById(R.id.editText_festivalName);
		tv_festivalDate = (TextView) findViewById(R.id.textView_festivalDate);
		tv_festivalTime = (TextView) findViewById(R.id.textView_festivalTime);
		tv_festivalType = (TextView) findViewById(R.id.textView_festivalType);
		tv_festivalCycle = (TextView) findViewById(R.id.textView_festivalCycle);
		tv_festivalZhiding = (TextView) findViewById(R.id.textView_festivalZhiding);
		btn_save = (Button) findViewById(R.id.button_save);
		btn_delete = (Button) findViewById(R.id.button_delete);
		btn_close = (Button) findViewById(R.id.button_close);
		
		btn_close.setOnClickListener(onClick());
		tv_festivalDate.setOnClickListener(onClick());
		tv_festivalTime.setOnClickListener(onClick());
		tv_festivalType.setOnClickListener(onClick());
		tv_festivalCycle.setOnClickListener(onClick());
		tv_festivalZhiding.setOnClickListener(onClick());
		btn_save.setOnClickListener(onClick());
		btn_delete.setOnClickListener(onClick());
		
		edt_festivalName.setText(myFestivalBean.festivalName);
		// Puts the cursor after any existing name.
		edt_festivalName.setSelection(edt_festivalName.getText().toString().length());
		tv_festivalDate.setText(getFestivalDateString(myFestivalBean.normalOrChina==0, myFestivalBean.year, myFestivalBean.month,myFestivalBean.date));
		tv_festivalTime.setText(getFestivalTimeString(myFestivalBean.hour, myFestivalBean.minute));
		// Types are stored as the list index plus 2, so type 2 shows entry 0; this expects a type
		// of at least 2.
		tv_festivalType.setText(str_types[myFestivalBean.type-2]);
		tv_festivalCycle.setText(str_cycles[myFestivalBean.festivalCycle]);
		tv_festivalZhiding.setBackgroundResource(myFestivalBean.zhiding==0?R.drawable.check_false:R.drawable.check_true);
		// A negative rawId marks a festival not yet in the database, so there is nothing to
		// delete; saveFestivalToDb uses the same test to choose insert over update.
		if(myFestivalBean.rawId<0)
			btn_delete.setVisibility(View.GONE);
	}
	
	/**
	 * Each call builds a new listener; it dispatches by view id, so one instance serves every
	 * clickable view.
	 */
	public View.OnClickListener onClick(){
		return new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String[] str = null;
				switch(v.getId()){
				case R.id.textView_festivalDate:
					// The picker opens on the bean's current date, in solar mode when
					// normalOrChina is 0.
					datePicker = new DatePickerDialog(AddFestivalActivity.this,myFestivalBean.normalOrChina==0,myFestivalBean.year,myFestivalBean.month,myFestivalBean.date);
					datePicker.setOkButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							myFestivalBean.normalOrChina = datePicker.isGongli?0:1;
							myFestivalBean.year = datePicker.now_year;
							myFestivalBean.month = datePicker.now_month;
							myFestivalBean.date = datePicker.now_date;
							tv_festivalDate.setText(getFestivalDateString(myFestivalBean.normalOrChina==0, myFestivalBean.year,myFestivalBean.month,myFestivalBean.date));
							// Lunar dates allow only the first two cycles, so the modulo folds a
							// larger index into range: with two entries, cycle 2 becomes 0 and
							// cycle 3 becomes 1.
							if(myFestivalBean.normalOrChina == 1){
								myFestivalBean.festivalCycle = myFestivalBean.festivalCycle%str_cycle_less.length;
								tv_festivalCycle.setText(str_cycle_less[myFestivalBean.festivalCycle ]);
							}
						}

					});
					datePicker.setCancelButton(getResources().getString(R.string.btn_cancel), null);
					datePicker.show();
					break;
				case R.id.textView_festivalTime:
					new TimePickerDialog(AddFestivalActivity.this, new TimePickerDialog.OnTimeSetListener(){
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay,
								int minute) {
							myFestivalBean.hour = hourOfDay;
							myFestivalBean.minute = minute;
							tv_festivalTime.setText(getFestivalTimeString(hourOfDay, minute));
						}
						
					}, myFestivalBean.hour, myFestivalBean.minute, true).show();
					break;
				case R.id.textView_festivalCycle:
					// types 2 and 3 only repeat yearly; lunar dates offer the shorter cycle list
					if(myFestivalBean.type==2||myFestivalBean.type==3)
						str = str_cycle_onlyYear;
					else if(myFestivalBean.normalOrChina == 1)
						str = str_cycle_less;
					else 
						str = str_cycles;
					
					new AlertDialog.Builder(AddFestivalActivity.this).setItems(str, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Whatever item was tapped, types 2 and 3 store cycle 1, matching the
							// one-entry list they were shown.
							if(myFestivalBean.type==2||myFestivalBean.type==3){
								myFestivalBean.festivalCycle = 1;
								tv_festivalCycle.setText(str_cycles[myFestivalBean.festivalCycle]);
							}else{
								// Both branches store which directly; for lunar dates the list was
								// str_cycle_less, whose indexes equal those in str_cycles.
								if(myFestivalBean.normalOrChina == 1){
									myFestivalBean.festivalCycle = which;
									tv_festivalCycle.setText(str_cycles[myFestivalBean.festivalCycle]);
								}else{
									myFestivalBean.festivalCycle = which;
									tv_festivalCycle.setText(str_cycles[myFestivalBean.festivalCycle]);
								}	
							}
						}
					}).show();
					break;
				case R.id.textView_festivalType:
					new AlertDialog.Builder(AddFestivalActivity.this).setItems(str_types, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							tv_festivalType.setText(str_types[which]);
							// Undoes the offset used in Init; for example, tapping the third entry
							// (which 2) stores type 4. Choosing type 2 or 3 then forces the yearly
							// cycle.
							myFestivalBean.type = which+2;
							if(myFestivalBean.type==2||myFestivalBean.type==3){
								myFestivalBean.festivalCycle = 1;
								tv_festivalCycle.setText(str_cycles[myFestivalBean.festivalCycle]);
							}
						}
						
					}).show();
					break;
				case R.id.textView_festivalZhiding:
					// Toggles the pin flag between 0 and 1.
					myFestivalBean.zhiding = (myFestivalBean.zhiding+1)%2;
					tv_festivalZhiding.setBackgroundResource(myFestivalBean.zhiding==0?R.drawable.check_false:R.drawable.check_true);
					break;
				case R.id.button_save:
					// A name that is empty after trimming is refused, and the error is shown on
					// the field.
					if(edt_festivalName.getText().toString().trim().equals("")){
						edt_festivalName.setError(getResources().getString(R.string.canNotNull));
						edt_festivalName.requestFocus();
					}else{
						myFestivalBean.festivalName = edt_festivalName.getText().toString().trim();
						// Queues message 1; because the handler runs after this click returns, the
						// broadcasts below go out before the activity finishes.
						saveFestivalToDb(myFestivalBean);
						
						Preferences.getInstance(AddFestivalActivity.this).setIsFestivalAndTaskNeedBackUp(true);
						Intent intent = new Intent("CC_ETOUCH_ECALENDAR_PAD_GOFESTVIAL");
						c.sendBroadcast(intent);
						Intent frushSIntent = new Intent("CC_ETOUCH_ECALENDAR_PAD_FRUSHSERVICE");
						c.sendBroadcast(frushSIntent);
						Intent frushCIntent = new Intent("CC_ETOUCH_ECALENDAR_PAD_FRUSHCALENDAR");
						c.sendBroadcast(frushCIntent);
					}
					break;
				case R.id.button_delete:
					new AlertDialog.Builder(AddFestivalActivity.this).setTitle(R.string.notice).setMessage(R.string.festival_delete).setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Deletion also queues message 1, so the dialog's broadcasts are sent
							// before the activity closes.
							deleteOnFestivalFromDb(myFestivalBean.rawId);
							Preferences.getInstance(AddFestivalActivity.this).setIsFestivalAndTaskNeedBackUp(true);
							Intent intent = new Intent("CC_ETOUCH_ECALENDAR_PAD_GOFESTVIAL");
							c.sendBroadcast(intent);
							Intent frushSIntent = new Intent("CC_ETOUCH_ECALENDAR_PAD_FRUSHSERVICE");
							c.sendBroadcast(frushSIntent);
							Intent frushCIntent = new Intent("CC_ETOUCH_ECALENDAR_PAD_FRUSHCALENDAR");
							c.sendBroadcast(frushCIntent);
						}
						
					}).setNegativeButton(R.string.btn_cancel, null).show();
					break;
				case R.id.button_close:
					finish();
					break;
				default:break;
				}
			}
			
		};
	}
	/**
	 * Solar dates print numbers with the year, month and day suffix strings. Lunar month and day
	 * are 1-based indexes into the lunar name arrays, so month 1 shows nongli_months[0].
	 */
	public String getFestivalDateString(boolean isGongli,int now_year,int now_month,int now_date){
	    return String.valueOf(now_year) + final_str_nian
                + (isGongli ? String.valueOf(now_month) + final_str_yue :  nongli_months[now_month-1])
                + (isGongli ? String.valueOf(now_date) + final_str_ri : nongli_days[now_date-1]) ;
	}
	/**
	 * Pads each part to two digits: hour 9, minute 5 gives "09:05", while 14 and 30 give "14:30".
	 */
	public String getFestivalTimeString(int hour,int minute){
		StringBuffer sb = new StringBuffer();
		sb.append(hour<10?"0"+hour:hour);
		sb.append(":");
		sb.append(minute<10?"0"+minute:minute);
		return sb.toString();
	}
	/**
	 * Message 1 is posted after any save or delete and is the only one acted on.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				setResult(RESULT_OK);
				finish();
				// If this festival is pinned, its id becomes the pinned id. Otherwise the stored
				// id is cleared to -1 only when it points to this festival, so another festival's
				// pin stays. After a delete zhiding is 0, which clears a pin on the deleted row.
				if(myFestivalBean.zhiding==1)
					Preferences.getInstance(AddFestivalActivity.this).setNeedzhidingFestivalId(myFestivalBean.rawId);
				else if(Preferences.getInstance(AddFestivalActivity.this).getNeedzhidingFestivalId()==myFestivalBean.rawId)
					Preferences.getInstance(AddFestivalActivity.this).setNeedzhidingFestivalId(-1);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
		
	};
	public void saveFestivalToDb(MyFestivalBean festival){
		DBManager db = DBManager.open(this);
		if(festival.rawId<0){
			// The id returned by the insert is cast to int and kept in rawId, so the handler
			// stores the new row's id when pinning.
			myFestivalBean.rawId = (int)db.insertOneFestivalToMyFestival(festival.year, festival.month, festival.date, festival.normalOrChina, festival.festivalName, festival.type, festival.festivalCycle,festival.hour,festival.minute,festival.rawType);
		}
		else{
			db.updateOneFestivalToMyFestaival(festival.rawId, festival.year, festival.month, festival.date, festival.normalOrChina, festival.festivalName, festival.type, festival.festivalCycle,festival.hour,festival.minute,festival.rawType);
		}
		// Runs for both insert and update.
		handler.sendEmptyMessage(1);
	}
	public void deleteOnFestivalFromDb(int rawId){
		DBManager db = DBManager.open(this);
		db.deleteOneMyFestival(rawId);
		// A deleted festival stays pinned no longer.
		myFestivalBean.zhiding = 0;
		handler.sendEmptyMessage(1);
	}
	   @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        boolean result = false;
	        switch (keyCode) {
	        case KeyEvent.KEYCODE_BACK:
	            finish();
	            result = true;
	            break;
	        default:
	            result = super.onKeyDown(keyCode, event);
	            break;
	        }
	        return result;
	    }
}

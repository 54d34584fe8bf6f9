/*
 * Presents a form for creating or editing one festival record held in a MyFestivalBean. The
 * Context-only constructor, or setFestivalStr, inflates the festival_add layout, and init fills
 * the bean (from a serialized string when one was set) and copies it into the widgets. Taps on the
 * date, time, type and cycle fields open pickers whose callbacks write back into the shared bean
 * and refresh the matching text, while the zhiding field toggles a flag. Saving or a confirmed
 * deletion goes through DBManager. A handler message then reconciles the stored zhiding festival
 * id in Preferences, and three broadcasts are sent.
 */
package cn.ralvitor.ecalendar.pad.view;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.pad.R;
import cn.ralvitor.ecalendar.pad.bean.MyFestivalBean;
import cn.ralvitor.ecalendar.pad.common.DatePickerDialog;
import cn.ralvitor.ecalendar.pad.config.Preferences;
import cn.ralvitor.ecalendar.pad.manager.DBManager;

public class AddFestivalView extends ViewGroup implements View.OnClickListener {
    
	private ViewGroup rootView;
	private EditText edt_festivalName;
	private TextView tv_festivalDate;
	private TextView tv_festivalTime;
	private TextView tv_festivalType;
	private TextView tv_festivalCycle;
	private TextView tv_festivalZhiding;
	private TextView tv_firstFestivalName;
	private TextView tv_firstFestivalFlag;
	private TextView tv_firstFestivalNextDate;
	private TextView tv_firstFetivalDays;
	private Button btn_save;
	private Button btn_delete;
	
	/**
	 * Display labels loaded in init. str_types is indexed by type minus 2. The two derived cycle
	 * arrays reuse the first two entries and the second entry of str_cycles, so a position in
	 * either keeps its meaning in str_cycles.
	 */
	private String[] str_types;
	private String[] str_cycles;
	private String[] str_cycle_less;
	private String[] str_cycle_onlyYear;
	
	/**
	 * Suffixes placed after the numbers when getFestivalDateString formats with isGongli true;
	 * only the year suffix is used otherwise.
	 */
	private String final_str_nian;
	private String final_str_yue;
	private String final_str_ri;
	
	/**
	 * Month and day name tables for the non-gongli date form, taken from CnNongLiManager and
	 * indexed from zero by a 1-based month or day.
	 */
	private String[] nongli_months;
	private String[] nongli_days;
	
    /**
     * Single working record shared by every picker callback, the save and delete paths and the
     * handler; the widgets only mirror it.
     */
    private MyFestivalBean myFestivalBean = new MyFestivalBean();
    
    private Context context;
    
    /**
     * Serialized festival given to setFestivalStr; an empty value means a new record.
     */
    private String festival = "";
    
    /**
     * Kept in a field so the OK callback can read the picked values back from the dialog.
     */
    DatePickerDialog datePicker;
    
    public AddFestivalView(Context context) {
        super(context);
        this.context = context;
        initView();
    }
    
    /**
     * This and the three-argument constructor do not call initView, so the view has no form until
     * initView or setFestivalStr is called.
     */
    public AddFestivalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public AddFestivalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    	// Places every visible child at (0,0) with its measured size, ignoring the bounds passed
    	// in; children marked GONE are skipped.
    	int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if(child.getVisibility() != View.GONE){
                child.layout(0,0, child.getMeasuredWidth(),  child.getMeasuredHeight());
            }
        }
    }

    /**
     * 用父容器传入的测量规格测量每个子View
     * widthMeasureSpec  父容器传过来的宽度方向上的空间信息
     * heightMeasureSpec 父容器传过来的高度方向上的空间信息
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	// The super call sets this view's own size; each child then gets the same specs, so the
    	// inflated form can take the whole space offered to this view.
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(widthMeasureSpec,heightMeasureSpec);
        }
    }
    /**
     * Relies on the context field, which every constructor assigns.
     */
    public void initView(){
		// Each call adds one more child, and since onLayout puts them all at (0,0), the latest
		// form is drawn over earlier ones.
		View addFestvial =LayoutInflater.from(context).inflate(R.layout.festival_add, null);
		init(addFestvial);
		addView(addFestvial);
	}
    
    public void setFestivalStr(String festival){
    	// Must be set before the form is built, because init reads it to decide whether to parse a
    	// stored record.
    	this.festival = festival;
    	initView();
    }
    
    /**
     * 底部导航界面修改信息
     * @param flag
     * @param next
     */
    public void setMessage(String name,String flag,String next,String day){
    	// An empty name shows a fixed placeholder and an empty day count shows 0, while flag and
    	// next are shown as given. This needs init to have run, since the text views are found
    	// there.
    	if("".equals(name)){
    		tv_firstFestivalName.setText("节日名");
    	}else{
    		tv_firstFestivalName.setText(name);
    	}
    	if("".equals(day)){
    		tv_firstFetivalDays.setText("0");
    	}else{
    		tv_firstFetivalDays.setText(day);
    	}
    	tv_firstFestivalFlag.setText(flag);
    	tv_firstFestivalNextDate.setText(next);
    }
    
    private void init(View view){
    	// Resources are read first because the text setting below indexes these arrays.
    	str_types = getResources().getStringArray(R.array.festivalTypes);
    	str_cycles = getResources().getStringArray(R.array.festivalCycles);
    	str_cycle_less = new String[]{str_cycles[0], str_cycles[1]};
    	str_cycle_onlyYear = new String[]{str_cycles[1]};
    	
    	final_str_nian = getResources().getString(R.string.str_year);
    	final_str_yue = getResources().getString(R.string.str_month);
    	final_str_ri = getResources().getString(R.string.str_day);
    	
    	nongli_months = CnNongLiManager.lunarMonth;
		nongli_days = CnNongLiManager.lunarDate;
		
		// A non-empty string is parsed into the bean; otherwise the new bean only gets rawType 0
		// and keeps its other defaults.
		if(festival!=null&&!festival.equals("")){
			myFestivalBean.stringToBean(festival);
		}else{
			myFestivalBean.rawType = 0;
		}
    	rootView = (ViewGroup)view.findViewById(R.id.linearLayout_root);
    	edt_festivalName = (EditText)view.findViewById(R.id.editText_festivalName);
    	tv_festivalDate = (TextView)view.findViewById(R.id.textView_festivalDate);
    	tv_festivalTime = (TextView)view.findViewById(R.id.textView_festivalTime);
    	tv_festivalType = (TextView)view.findViewById(R.id.textView_festivalType);
    	tv_festivalCycle = (TextView)view.findViewById(R.id.textView_festivalCycle);
    	tv_festivalZhiding = (TextView)view.findViewById(R.id.textView_festivalZhiding);
    	tv_firstFestivalName = (TextView)view.findViewById(R.id.textView3);
    	tv_firstFestivalFlag = (TextView)view.findViewById(R.id.textView4);
    	tv_firstFestivalNextDate = (TextView)view.findViewById(R.id.textView5);
    	tv_firstFetivalDays = (TextView)view.findViewById(R.id.textView1);
    	btn_save = (Button)view.findViewById(R.id.button_save);
    	btn_delete = (Button)view.findViewById(R.id.button_delete);
    	
    	tv_festivalDate.setOnClickListener(this);
    	tv_festivalTime.setOnClickListener(this);
    	tv_festivalType.setOnClickListener(this);
    	tv_festivalCycle.setOnClickListener(this);
    	tv_festivalZhiding.setOnClickListener(this);
    	btn_save.setOnClickListener(this);
    	btn_delete.setOnClickListener(this);
    	
    	edt_festivalName.setText(myFestivalBean.festivalName);
    	// Puts the cursor after the last character, e.g. at position 4 for a 4-character name.
    	edt_festivalName.setSelection(edt_festivalName.getText().toString().length());
    	tv_festivalDate.setText(getFestivalDateString(myFestivalBean.normalOrChina==0, myFestivalBean.year, myFestivalBean.month, myFestivalBean.date));
    	tv_festivalTime.setText(getFestivalTimeString(myFestivalBean.hour, myFestivalBean.minute));
    	// type starts at 2: type 2 shows str_types[0] and type 3 shows str_types[1].
    	tv_festivalType.setText(str_types[myFestivalBean.type-2]);
    	tv_festivalCycle.setText(str_cycles[myFestivalBean.festivalCycle]);
    	tv_festivalZhiding.setBackgroundResource(myFestivalBean.zhiding==0?R.drawable.check_false:R.drawable.check_true);
    	
    	// A negative rawId marks a record not yet stored, so there is nothing to delete.
    	if(myFestivalBean.rawId<0){
    		btn_delete.setVisibility(View.GONE);
    	}
    }
    
    public String getFestivalTimeString(int hour,int minute){
	    	StringBuffer sb = new StringBuffer();
	    	// Pads each part below 10 with one zero: 9 and 5 give "09:05", while 14 and 30 give
	    	// "14:30".
	    	sb.append(hour<10?"0"+hour:hour).append(":").append(minute<10?"0"+minute:minute);
	    	return sb.toString();
    }
    
    public String getFestivalDateString(boolean isGongli,int now_year,int now_month,int now_date){
    	// With isGongli true, 2012, 5, 3 gives 2012, year suffix, 5, month suffix, 3, day suffix.
    	// Otherwise month and day pick entries month-1 and date-1 of the nongli tables, so month 1
    	// uses nongli_months[0].
    	return now_year + final_str_nian + (isGongli ? now_month + final_str_yue : nongli_months[now_month-1]) + (isGongli ? now_date + final_str_ri : nongli_days[now_date-1]);
    }
    
    public void saveFestivalToDb(MyFestivalBean festival){
    	DBManager mDbManager = DBManager.open(context);
    	// A negative rawId inserts a row and stores the returned id, narrowed to int, in
    	// myFestivalBean rather than in the argument, so a second save from the same form updates
    	// instead of inserting again. Any other rawId updates the row with that id.
    	if (festival.rawId<0) {
    		myFestivalBean.rawId = (int)mDbManager.insertOneFestivalToMyFestival(festival.year, festival.month, festival.date, festival.normalOrChina, festival.festivalName, festival.type, festival.festivalCycle,festival.hour,festival.minute,festival.rawType);
		} else {
			mDbManager.updateOneFestivalToMyFestaival(festival.rawId,festival.year, festival.month, festival.date, festival.normalOrChina, festival.festivalName, festival.type, festival.festivalCycle,festival.hour,festival.minute,festival.rawType);
		}
    	// Sent after rawId is set, so the handler sees the id of a newly inserted row.
    	handler.sendEmptyMessage(1);
    }
    
    /**
     * Built with the default constructor, it runs on the looper of the thread that created the
     * view, so the preference update happens after the calling click handler returns.
     */
    Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The pin lives in preferences as the pinned festival id, as in AddFestivalActivity.
				if(myFestivalBean.zhiding==1)
					Preferences.getInstance(context).setNeedzhidingFestivalId(myFestivalBean.rawId);
				else if(Preferences.getInstance(context).getNeedzhidingFestivalId()==myFestivalBean.rawId)
					Preferences.getInstance(context).setNeedzhidingFestivalId(-1);
				break;
			}
			super.handleMessage(msg);
		};
	};
    public void deleteOnFestivalFromDb(int festivalId){
    	DBManager mDbManager = DBManager.open(context);
    	mDbManager.deleteOneMyFestival(festivalId);
    	// A deleted festival stays pinned no longer.
    	myFestivalBean.zhiding = 0;
    	handler.sendEmptyMessage(1);
    }

	@Override
	public void onClick(View v) {
		if(v==tv_festivalDate){
			// Each branch matches the tapped widget by identity. The picker opens on the bean's
			// current calendar kind and date.
			datePicker = new DatePickerDialog(context, myFestivalBean.normalOrChina == 0, myFestivalBean.year, myFestivalBean.month, myFestivalBean.date);
			datePicker.setOkButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The picker's values become the bean's kind (0 when isGongli), year, month
					// and date.
					myFestivalBean.normalOrChina = datePicker.isGongli?0:1;
				    myFestivalBean.year = datePicker.now_year;
				    myFestivalBean.month = datePicker.now_month;
				    myFestivalBean.date = datePicker.now_date;
				    tv_festivalDate.setText(getFestivalDateString(myFestivalBean.normalOrChina==0, myFestivalBean.year, myFestivalBean.month, myFestivalBean.date));
				    if(myFestivalBean.normalOrChina==1){
				    	// Kind 1 allows only the first two cycles, so the cycle is wrapped into
				    	// range: cycle 2 becomes 0 and cycle 3 becomes 1.
				    	myFestivalBean.festivalCycle %= str_cycle_less.length;
				    	tv_festivalCycle.setText(str_cycle_less[myFestivalBean.festivalCycle]);
				    }
				}
			});
			datePicker.setCancelButton(getResources().getString(R.string.btn_cancel), null);
			datePicker.show();
		}else if(v==tv_festivalTime){
			// Opens in 24-hour mode at the bean's time; cancelling leaves the bean unchanged.
			new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener(){

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        myFestivalBean.hour = hourOfDay;
					    myFestivalBean.minute = minute;
					    tv_festivalTime.setText(getFestivalTimeString(hourOfDay, minute));
                    }
                }, myFestivalBean.hour, myFestivalBean.minute, true).show();
		}else if(v==tv_festivalType){
			new AlertDialog.Builder(context).setItems(str_types, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					tv_festivalType.setText(str_types[which]);
					// The list position maps back to type by adding 2, the inverse of init's
					// lookup. Types 2 and 3 are locked to cycle 1.
					myFestivalBean.type = which+2;
					if(myFestivalBean.type==2||myFestivalBean.type==3){
						myFestivalBean.festivalCycle = 1;
						tv_festivalCycle.setText(str_cycles[myFestivalBean.festivalCycle]);
					}
				}
			}).show();
		}else if(v==tv_festivalCycle){
			String[] str;
			// The offered list follows the same rules: types 2 and 3 get only the second cycle,
			// kind 1 gets the first two, and all others get every cycle.
			if(myFestivalBean.type==2||myFestivalBean.type==3){
				str = str_cycle_onlyYear;
			}else{
				if(myFestivalBean.normalOrChina==1){
					str = str_cycle_less;
				}else{
					str = str_cycles;
				}
			}
			new AlertDialog.Builder(context).setItems(str, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which indexes the shown list, yet str_cycles supplies the label. Both lists
					// start with the same entries, so the label matches, and for types 2 and 3 any
					// pick stays cycle 1.
					if(myFestivalBean.type==2||myFestivalBean.type==3){
						myFestivalBean.festivalCycle = 1;
						tv_festivalCycle.setText(str_cycles[myFestivalBean.festivalCycle]);
					} else {
						if(myFestivalBean.normalOrChina==1){
							myFestivalBean.festivalCycle = which;
							tv_festivalCycle.setText(str_cycles[myFestivalBean.festivalCycle]);
						}else{
							myFestivalBean.festivalCycle = which;
							tv_festivalCycle.setText(str_cycles[myFestivalBean.festivalCycle]);
						}
					}
				}
			}).show();
		}else if(v==tv_festivalZhiding){
			// Flips between 0 and 1; the flag reaches Preferences only on the next save or delete.
			myFestivalBean.zhiding = (myFestivalBean.zhiding+1)%2;
			tv_festivalZhiding.setBackgroundResource(myFestivalBean.zhiding==0?R.drawable.check_false:R.drawable.check_true);
		}else if(v==btn_save){
			// A blank or whitespace-only name stops the save and flags the field, so nothing is
			// written or broadcast.
			if(edt_festivalName.getText().toString().trim().equals("")){
				edt_festivalName.setError(getResources().getString(R.string.canNotNull));
				edt_festivalName.requestFocus();
			}else{
				myFestivalBean.festivalName = edt_festivalName.getText().toString().trim();
				saveFestivalToDb(myFestivalBean);
				// After the save, the backup flag is set and three broadcast actions are sent for
				// registered receivers.
				Preferences.getInstance(context).setIsFestivalAndTaskNeedBackUp(true);
				Intent intent = new Intent("CC_ETOUCH_ECALENDAR_PAD_GOFESTVIAL");
            	context.sendBroadcast(intent);
            	
            	Intent frushSIntent = new Intent("CC_ETOUCH_ECALENDAR_PAD_FRUSHSERVICE");
            	context.sendBroadcast(frushSIntent);
            	
            	Intent frushCIntent = new Intent("CC_ETOUCH_ECALENDAR_PAD_FRUSHCALENDAR");
            	context.sendBroadcast(frushCIntent);
			}
		}else if(v==btn_delete){
			new AlertDialog.Builder(context).setTitle(R.string.notice).setMessage(R.string.festival_delete).setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Runs only after confirmation and mirrors the save path, deleting by the
					// bean's rawId.
					deleteOnFestivalFromDb(myFestivalBean.rawId);
					Preferences.getInstance(context).setIsFestivalAndTaskNeedBackUp(true);
					Intent intent = new Intent("CC_ETOUCH_ECALENDAR_PAD_GOFESTVIAL");
	            	context.sendBroadcast(intent);
	            	
	            	Intent frushSIntent = new Intent("CC_ETOUCH_ECALENDAR_PAD_FRUSHSERVICE");
	            	context.sendBroadcast(frushSIntent);
	            	
	            	Intent frushCIntent = new Intent("CC_ETOUCH_ECALENDAR_PAD_FRUSHCALENDAR");
	            	context.sendBroadcast(frushCIntent);
				}
			}).setNegativeButton(R.string.btn_cancel, null).show();
		}
	}
}

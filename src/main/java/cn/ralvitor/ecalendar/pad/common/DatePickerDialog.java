/*
 * Shows a date picker dialog that holds either a Gregorian or a lunar date and edits it with plus
 * and minus buttons for year, month and day. The current date lives in now_year, now_month and
 * now_date, together with isGongli. Every button action and the calendar toggle update these
 * fields and then rewrite the three text fields, showing lunar months and days by name from the
 * CnNongLiManager arrays. Holding a button starts a Timer whose ticks pass through the Handler to
 * the UI thread, where the same click listener runs again, so a hold repeats the step every 150
 * ms.
 */
package cn.ralvitor.ecalendar.pad.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.pad.R;
import cn.ralvitor.ecalendar.pad.manager.UtilsManager;

import java.util.Timer;
import java.util.TimerTask;

public class DatePickerDialog extends AlertDialog {

    /**
     * Lunar names for months and days, indexed by value minus one, so the month must be 1 to 12
     * and the day at least 1 whenever they are shown.
     */
    private String[] nongli_months;
    private String[] nongli_days;

    private String final_str_nian;
    private String final_str_yue;
    private String final_str_ri;

    private RadioGroup rg_radioGroup;
    private RadioButton rb_gongli;
    private RadioButton rb_nongli;

    /**
     * isGongli true means the date is Gregorian and shown as numbers, while false means lunar and
     * shown by name; the constructor overwrites all four defaults.
     */
    public boolean isGongli = true;
    public int now_year = 2011;
    public int now_month = 8;
    public int now_date = 2;

    private Button btn_yearAdd;
    private Button btn_yearReduce;
    private Button btn_monthAdd;
    private Button btn_monthReduce;
    private Button btn_dayAdd;
    private Button btn_dayReduce;

    private EditText edt_year;
    private EditText edt_month;
    private EditText edt_day;

    /**
     * timer, task and view are shared by the touch listener and the handler: view is the last
     * touched button, whose click action each tick replays.
     */
    Timer timer;
    TimerTask task;
    View view;
    // Repeats the held button's action until it is disabled or released
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Once the held button is disabled, the repeat stops here and both timer
                    // objects are released instead of replaying its click.
                    if (view.isEnabled()) {
                        onClick().onClick(view);
                    } else {
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        if (task != null) {
                            task.cancel();
                            task = null;
                        }
                    }
                    break;
            }
        };
    };
    CnNongLiManager cm;

    public DatePickerDialog(Context context, boolean isGongli_, int year, int month, int date) {
        super(context);

        isGongli = isGongli_;
        now_year = year;
        now_month = month;
        now_date = date;

        cm = new CnNongLiManager();
        nongli_months = CnNongLiManager.lunarMonth;
        nongli_days = CnNongLiManager.lunarDate;

        final_str_nian = context.getResources().getString(R.string.str_year);
        final_str_yue = context.getResources().getString(R.string.str_month);
        final_str_ri = context.getResources().getString(R.string.str_day);

        // This local view shadows the field of the same name; the field is set only by the touch
        // listener.
        View view = getLayoutInflater().inflate(R.layout.time_picker_dialog, null);

        rg_radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup1);
        rb_gongli = (RadioButton) view.findViewById(R.id.radio0);
        rb_nongli = (RadioButton) view.findViewById(R.id.radio1);

        // The radio buttons are checked before the listener below is attached, so this initial
        // state triggers no calendar conversion.
        if (isGongli == true) {
            rb_gongli.setChecked(true);
            rb_nongli.setChecked(false);
        } else {
            rb_gongli.setChecked(false);
            rb_nongli.setChecked(true);
        }

        btn_yearAdd = (Button) view.findViewById(R.id.button_timepicker_year_add);
        btn_yearReduce = (Button) view.findViewById(R.id.button_timepicker_year_reduce);
        btn_monthAdd = (Button) view.findViewById(R.id.button_timepicker_month_add);
        btn_monthReduce = (Button) view.findViewById(R.id.button_timepicker_month_reduce);
        btn_dayAdd = (Button) view.findViewById(R.id.button_timepicker_day_add);
        btn_dayReduce = (Button) view.findViewById(R.id.button_timepicker_day_reduce);

        edt_year = (EditText) view.findViewById(R.id.editText_timepicker_year);
        edt_month = (EditText) view.findViewById(R.id.editText_timepicker_month);
        edt_day = (EditText) view.findViewById(R.id.editText_timepicker_day);

        edt_year.setText(String.valueOf(now_year));
        // In lunar mode the month and day appear by name: for example, now_month 8 shows
        // nongli_months[7].
        edt_month.setText(isGongli ? String.valueOf(now_month) : nongli_months[now_month - 1]);
        edt_day.setText(isGongli ? String.valueOf(now_date) : nongli_days[now_date - 1]);

        rg_radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio0: {
                        // Switching to Gregorian converts the held lunar date with nongliToGongli,
                        // whose array holds year, month and day at indexes 0, 1 and 2.
                        long[] temp = cm.nongliToGongli(now_year, now_month, now_date, false);
                        now_year = (int) temp[0];
                        now_month = (int) temp[1];
                        now_date = (int) temp[2];
                        isGongli = true;

                        edt_year.setText(String.valueOf(now_year));
                        edt_month.setText(String.valueOf(now_month));
                        edt_day.setText(String.valueOf(now_date));
                        break;
                    }
                    case R.id.radio1: {
                        long[] temp = cm.calGongliToNongli(now_year, now_month, now_date);
                        now_year = (int) temp[0];
                        now_month = (int) temp[1];
                        now_date = (int) temp[2];
                        // isGongli is cleared before the text is rewritten, so the ternaries below
                        // pick the lunar names.
                        isGongli = false;
                        edt_year.setText(String.valueOf(now_year));
                        edt_month.setText(isGongli ? String.valueOf(now_month) : nongli_months[now_month - 1]);
                        edt_day.setText(isGongli ? String.valueOf(now_date) : nongli_days[now_date - 1]);
                        break;
                    }
                }
            }
        });

        // The buttons are driven by touch listeners, not click listeners, so both a single tap and
        // a hold go through the timer path.
        setView(view);

        btn_yearAdd.setOnTouchListener(onTouchListener());
        btn_yearReduce.setOnTouchListener(onTouchListener());
        btn_monthAdd.setOnTouchListener(onTouchListener());
        btn_monthReduce.setOnTouchListener(onTouchListener());
        btn_dayAdd.setOnTouchListener(onTouchListener());
        btn_dayReduce.setOnTouchListener(onTouchListener());

    }

    /**
     * Passing false leaves the dialog unchanged; true hides the calendar toggle and sets a fixed
     * title and info icon.
     */
    public void setRadioGroupGone(boolean isRadioGroupGone) {
        if (isRadioGroupGone == true) {

            rg_radioGroup.setVisibility(View.GONE);

            this.setTitle("请选择日期");
            this.setIcon(android.R.drawable.ic_menu_info_details);
        }
    }

    /**
     * setButton and setButton2 fill the dialog's positive and negative buttons.
     */
    public void setOkButton(String text, DialogInterface.OnClickListener listener) {
        setButton(text, listener);
    }

    public void setCancelButton(String text, DialogInterface.OnClickListener listener) {
        setButton2(text, listener);
    }

    /**
     * Returns a new listener on each call. It keeps no state of its own and works only on the
     * dialog's shared date fields, so the handler can create one per tick.
     */
    public View.OnClickListener onClick() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int num;
                switch (v.getId()) {

                    case R.id.button_timepicker_year_add: {
                        now_year++;
                        // The year wraps between UtilsManager.minYear and maxYear in both
                        // directions.
                        if (now_year > UtilsManager.maxYear) {
                            now_year = UtilsManager.minYear;
                        }
                        edt_year.setText(String.valueOf(now_year));
                        // Changing the year can shorten the month, so the day is clamped: a
                        // Gregorian February 29 becomes 28 when the new year is not a leap year.
                        num = getOneMonthDays(isGongli, now_year, now_month);
                        if (now_date > num) {
                            now_date = num;
                            edt_day.setText(isGongli ? String.valueOf(now_date) : nongli_days[now_date - 1]);
                        }
                        break;
                    }
                    case R.id.button_timepicker_year_reduce: {
                        now_year--;
                        if (now_year < UtilsManager.minYear) {
                            now_year = UtilsManager.maxYear;
                        }

                        edt_year.setText(String.valueOf(now_year));
                        num = getOneMonthDays(isGongli, now_year, now_month);
                        if (now_date > num) {
                            now_date = num;
                            edt_day.setText(isGongli ? String.valueOf(now_date) : nongli_days[now_date - 1]);
                        }
                        break;
                    }
                    case R.id.button_timepicker_month_add: {
                        now_month++;
                        if (now_month > 12) {
                            now_month = 1;
                        }

                        edt_month.setText(isGongli ? String.valueOf(now_month) : nongli_months[now_month - 1]);
                        // Month changes clamp the day too: for example, day 31 moving to month 4,
                        // which has 30 days, becomes 30.
                        num = getOneMonthDays(isGongli, now_year, now_month);
                        if (now_date > num) {
                            now_date = num;
                            edt_day.setText(isGongli ? String.valueOf(now_date) : nongli_days[now_date - 1]);
                        }
                        break;
                    }
                    case R.id.button_timepicker_month_reduce: {
                        now_month--;
                        if (now_month < 1) {
                            now_month = 12;
                        }

                        edt_month.setText(isGongli ? String.valueOf(now_month) : nongli_months[now_month - 1]);
                        num = getOneMonthDays(isGongli, now_year, now_month);
                        if (now_date > num) {
                            now_date = num;
                            edt_day.setText(isGongli ? String.valueOf(now_date) : nongli_days[now_date - 1]);
                        }
                        break;
                    }
                    case R.id.button_timepicker_day_add: {
                        now_date++;
                        // Day steps wrap within the current month: day 31 plus one in a 31-day
                        // month returns to 1, and day 1 minus one goes to the month's last day.
                        if (now_date > getOneMonthDays(isGongli, now_year, now_month)) {
                            now_date = 1;
                        }

                        edt_day.setText(isGongli ? String.valueOf(now_date) : nongli_days[now_date - 1]);
                        break;
                    }
                    case R.id.button_timepicker_day_reduce: {
                        now_date--;
                        if (now_date < 1) {
                            now_date = getOneMonthDays(isGongli, now_year, now_month);
                        }

                        edt_day.setText(isGongli ? String.valueOf(now_date) : nongli_days[now_date - 1]);

                        break;
                    }
                }
            }
        };
    }

    public View.OnTouchListener onTouchListener() {
        return new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch records its button so the handler knows which click to replay.
                view = v;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (timer != null) {
                            timer.cancel();
                        }
                        // Any earlier timer is cancelled first, so only one hold repeats at a
                        // time. A delay of 0 makes the first step happen at once, with later steps
                        // every 150 ms.
                        timer = new Timer();
                        task = new TimerTask() {
                            public void run() {
                                // TimerTask runs on the Timer's own thread, so it only posts
                                // message 1, and the handler performs the click on the UI thread.
                                handler.sendEmptyMessage(1);
                            }
                        };
                        timer.schedule(task, 0, 150);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        if (task != null) {
                            task.cancel();
                            task = null;
                        }
                        break;
                }
                // Returning false lets the button go on handling the touch as usual, such as
                // showing its pressed state.
                return false;
            }
        };
    }

    /**
     * Builds a title from the given date. Gregorian month and day are numbers, each followed by
     * its resource text, while lunar months and days use their names with no suffix; the year
     * always gets its suffix.
     */
    public void setTitle(boolean isGongli, int now_year, int now_month, int now_date) {
        String title = String.valueOf(now_year) + final_str_nian + (isGongli ? String.valueOf(now_month) + final_str_yue : nongli_months[now_month - 1])
                + (isGongli ? String.valueOf(now_date) + final_str_ri : nongli_days[now_date - 1]);
        setTitle(title);
    }

    /**
     * Gregorian months use fixed lengths, and February has 29 days when the year is divisible by 4
     * but not by 100, or divisible by 400 (2000 gives 29, 1900 gives 28). Lunar month lengths come
     * from CnNongLiManager.monthDays.
     */
    public int getOneMonthDays(boolean isGongli, int y, int m) {
        return isGongli == true ? ((m == 1 || m == 3 || m == 5 || m == 7 || m == 8 || m == 10 || m == 12) ? 31
                : ((m == 4 || m == 6 || m == 9 || m == 11) ? 30 : ((y % 4 == 0 && y % 100 != 0) || (y % 400 == 0))
                        ? 29 : 28)) : cm.monthDays(y, m);
    }

    /**
     * Only defers to AlertDialog; the buttons handle their touches in their own listeners.
     */
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

}

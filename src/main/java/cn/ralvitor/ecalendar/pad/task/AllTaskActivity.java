/*
 * Shows tasks in one list, switched by three toggle buttons: the tasks of one day, the tasks from
 * that day through later months, and past tasks. Each view loads on a background thread. That
 * thread posts numbered messages to the handler, which shows or hides the progress UI and installs
 * the results into adapters on the main thread. The day defaults to the device date and is
 * replaced by the starting intent's extras when they are present. The future view loads one month
 * at a time, and its footer row appends the following month. Adapters are cached per view and all
 * dropped when a started screen returns RESULT_OK; the shown view then reloads and refresh
 * broadcasts are sent.
 */
package cn.ralvitor.ecalendar.pad.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.pad.R;
import cn.ralvitor.ecalendar.pad.bean.MyFestivalBean;
import cn.ralvitor.ecalendar.pad.common.CnNongLiUtils;
import cn.ralvitor.ecalendar.pad.common.EActivity;
import cn.ralvitor.ecalendar.pad.manager.DBManager;
import cn.ralvitor.ecalendar.pad.manager.UtilsManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/*
 * 显示所有的日程Activity
 */
public class AllTaskActivity extends EActivity {

  private TextView tv_date, tv_week;
  private Button btn_add;
  private ToggleButton tb_futureTask;
  private ToggleButton tb_pastTask;
  private ToggleButton tb_currentTask;
  private ListView lv_task;
  private View footView;
  private TextView footView_text;
  private ProgressBar footView_progressBar;
  private ProgressDialog pdialog;

  /**
   * Day every view is queried around, with a 1-based month. It is set from the device clock in
   * onCreate, then overwritten by the intent extras when they exist.
   */
  private int today_year = 0;
  private int today_month = 0;
  private int today_date = 0;
  /**
   * Last month already loaded into the future list, 1-based. Each footer click advances it one
   * month, and a RESULT_OK while in the future view resets it to today_month.
   */
  private int nowView_year = 0;
  private int nowView_month = 0;

  /**
   * One cached adapter per view. A non-null adapter lets its toggle reuse it without querying
   * again, and onActivityResult nulls all three to force reloads.
   */
  private TaskAdapter adapter_futureTask = null;
  private TaskAdapter adapter_pastTask = null;
  private myAdapter adapter_currentTask = null;

  /**
   * Backing lists. The future list grows by one month per footer click, while message 25 replaces
   * list_currentTask whole.
   */
  private ArrayList<MyFestivalBean> list_futureTask = new ArrayList<MyFestivalBean>();
  private ArrayList<MyFestivalBean> list_pastTask = new ArrayList<MyFestivalBean>();
  private ArrayList<MyFestivalBean> list_currentTask = new ArrayList<MyFestivalBean>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must come before setContentView, since window features cannot be requested once content has
    // been set.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.all_task_activity);
    // Views are looked up first because setAllTaskData writes into tv_date and tv_week.
    Init();
    Calendar cal = Calendar.getInstance();
    today_year = cal.get(Calendar.YEAR);
    // Calendar.MONTH is 0-based, so the +1 makes months 1-based everywhere else in this class;
    // January is stored as 1.
    today_month = cal.get(Calendar.MONTH) + 1;
    today_date = cal.get(Calendar.DATE);
    nowView_year = today_year;
    nowView_month = today_month;
    setAllTaskData();
  }

  private void Init() {
    tv_date = (TextView) findViewById(R.id.textView1);
    tv_week = (TextView) findViewById(R.id.textView2);
    btn_add = (Button) findViewById(R.id.button2);
    tb_futureTask = (ToggleButton) findViewById(R.id.toggleButton1);
    tb_pastTask = (ToggleButton) findViewById(R.id.toggleButton2);
    tb_currentTask = (ToggleButton) findViewById(R.id.toggleButton3);
    lv_task = (ListView) findViewById(R.id.ListView_task);

    // Footer row that is attached only while the future view is shown; clicking it loads the next
    // month.
    footView = LayoutInflater.from(this).inflate(R.layout.footview, null);
    footView_progressBar = (ProgressBar) footView.findViewById(R.id.ProgressBar01);
    footView_text = (TextView) footView.findViewById(R.id.TextView01);
    btn_add.setOnClickListener(onClick());
    tb_futureTask.setOnClickListener(onClick());
    tb_pastTask.setOnClickListener(onClick());
    tb_currentTask.setOnClickListener(onClick());
    lv_task.setOnItemClickListener(new OnItemClickListener() {
      // arg2 is the row position, used directly as an index into the list of whichever toggle is
      // checked. If none is checked, the intent goes out without a festival extra.
      public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        Intent in = new Intent(AllTaskActivity.this, AddTaskActivity.class);

        if (tb_futureTask.isChecked()) {
          in.putExtra("festival", list_futureTask.get(arg2).beanToString());
        } else if (tb_pastTask.isChecked()) {
          in.putExtra("festival", list_pastTask.get(arg2).beanToString());
        } else if (tb_currentTask.isChecked()) {
          in.putExtra("festival", list_currentTask.get(arg2).beanToString());
        }
        // Request code 1 is not inspected; onActivityResult reloads for any request code that
        // returns RESULT_OK.
        startActivityForResult(in, 1);
      }
    });

    footView.setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
        Calendar cal = Calendar.getInstance();
        // Day 1 is set before adding a month so the roll cannot overflow a short month. For
        // example, month 12 of year Y becomes month 1 of year Y+1.
        cal.set(nowView_year, nowView_month - 1, 1);
        cal.add(Calendar.MONTH, 1);
        nowView_year = cal.get(Calendar.YEAR);
        nowView_month = cal.get(Calendar.MONTH) + 1;
        // Date 1 and isFirst false load the whole new month and append it, with the footer spinner
        // instead of a dialog.
        getThisMonthFutrueTask(AllTaskActivity.this, nowView_year, nowView_month, 1, false);
      }
    });
  }

  public void setAllTaskData() {
    // Without extras nothing is loaded and the date labels are not set here. With extras, the
    // one-day view of that date is loaded.
    Bundle bundle = this.getIntent().getExtras();
    if (bundle != null) {
      today_year = bundle.getInt("year");
      today_month = bundle.getInt("month");
      today_date = bundle.getInt("date");
      tv_date.setText(today_year + this.getString(R.string.str_year) + today_month
          + this.getString(R.string.str_month) + today_date + this.getString(R.string.str_day));
      tv_week.setText(bundle.getString("week"));
      getTaskFromDB(this, today_year, today_month, today_date);
    }
  }

  private OnClickListener onClick() {
    return new OnClickListener() {
      public void onClick(View v) {
        // Clicking a ToggleButton flips its own state first. Each case therefore forces its button
        // back on and the other two off, so clicking an already checked button leaves it checked.
        switch (v.getId()) {
          case R.id.button2:
            Intent addTask = new Intent(AllTaskActivity.this, AddTaskActivity.class);
            // Request code 3 is likewise ignored by onActivityResult.
            startActivityForResult(addTask, 3);
            break;
          case R.id.toggleButton3:
            // tb_futureTask is read before the states are updated below, so the footer is removed
            // only when leaving the future view.
            if (tb_futureTask.isChecked() && lv_task.getFooterViewsCount() > 0) {
              lv_task.removeFooterView(footView);
            }
            if (adapter_currentTask == null) {
              getTaskFromDB(AllTaskActivity.this, today_year, today_month, today_date);
            } else {
              lv_task.setAdapter(adapter_currentTask);
            }
            tb_currentTask.setChecked(true);
            tb_futureTask.setChecked(false);
            tb_pastTask.setChecked(false);
            break;
          // 显示本月即往后日程
          case R.id.toggleButton1:
            // The guard keeps the footer from being added twice when the future toggle is clicked
            // again.
            if (lv_task.getFooterViewsCount() < 1) {
              lv_task.addFooterView(footView);
            }

            // A cached adapter keeps its appended months, and nowView_* is left as is, so the
            // footer continues from the last loaded month.
            if (adapter_futureTask == null) {
              getThisMonthFutrueTask(AllTaskActivity.this, today_year, today_month, today_date, true);
            } else {
              lv_task.setAdapter(adapter_futureTask);
            }
            tb_futureTask.setChecked(true);
            tb_pastTask.setChecked(false);
            tb_currentTask.setChecked(false);
            break;
          // 显示本月前的所有日程
          case R.id.toggleButton2:
            if (tb_futureTask.isChecked() && lv_task.getFooterViewsCount() > 0) {
              lv_task.removeFooterView(footView);
            }
            if (adapter_pastTask == null) {
              getAllPastTask(AllTaskActivity.this, today_year, today_month, today_date);
            } else {
              lv_task.setAdapter(adapter_pastTask);
            }
            tb_futureTask.setChecked(false);
            tb_pastTask.setChecked(true);
            tb_currentTask.setChecked(false);
            break;
        }
      }
    };
  }

  /**
   * 加载某一天的日程
   */
  public void getTaskFromDB(final Context ctx, final int year, final int month, final int date) {
    // Message 24 shows the dialog that message 25 later cancels. Both go through the same handler
    // queue, so they arrive in that order.
    new Thread() {
      public void run() {
        handler.sendEmptyMessage(24);
        CnNongLiUtils cu = new CnNongLiUtils();
        ArrayList<MyFestivalBean> list = cu.getOneDayFestivalOrTask(ctx, year, month, date, 1);
        // Ascending by date and then time, so the day's tasks show earliest first.
        Collections.sort(list, new Mycomparator(true));
        handler.obtainMessage(25, list).sendToTarget();
      }
    }.start();
  }

  private void getThisMonthFutrueTask(final Context ctx, final int year, final int month, final int date,
      final boolean isFirst) {
    new Thread() {
      public void run() {
        // The first page shows a blocking dialog (message 1). Later pages only swap the footer
        // text for its progress bar (message 21).
        if (isFirst) {
          handler.sendEmptyMessage(1);
        } else {
          handler.sendEmptyMessage(21);
        }
        ArrayList<MyFestivalBean> list = new ArrayList<MyFestivalBean>();
        CnNongLiManager nongliManager = new CnNongLiManager();
        // Month length from CnNongLiManager, used below to clamp repeating dates.
        int thisMonthDays = nongliManager.getGongliOneMonthDays(year, month);
        DBManager db = DBManager.open(ctx);
        Cursor cur = db.getThisMonthFutrueTask(year, month, date);

        // Columns are read by position 0 to 10, so their order must match the cursor that
        // DBManager.getThisMonthFutrueTask returns.
        if (cur != null && cur.moveToFirst()) {
          do {
            MyFestivalBean fb = new MyFestivalBean();
            fb.rawId = cur.getInt(0);
            fb.year = cur.getInt(1);
            fb.month = cur.getInt(2);
            fb.date = cur.getInt(3);
            fb.normalOrChina = cur.getInt(4);
            fb.festivalName = cur.getString(5);
            fb.type = cur.getInt(6);
            fb.festivalCycle = cur.getInt(7);
            fb.hour = cur.getInt(8);
            fb.minute = cur.getInt(9);
            fb.rawType = cur.getInt(10);
            fb.hour_string = UtilsManager.intTo2String(fb.hour);
            fb.minute_stirng = UtilsManager.intTo2String(fb.minute);
            // Rows whose cycle value is not 0 to 3 are not added to the list.
            switch (fb.festivalCycle) {
              // 一次性日程
              case 0:
                list.add(fb);
                break;
              // 每次日历月
              case 1:
              case 2:
                // Cycles 1 and 2 are moved into the requested month, keeping their day but
                // clamping it. For example, a day-31 task in a 30-day month lands on day 30.
                fb.year = year;
                fb.month = month;
                if (fb.date > thisMonthDays) {
                  fb.date = thisMonthDays;
                }
                list.add(fb);
                break;
              // 每周几
              case 3:
                // 先取到日期的星期几
                Calendar cal = Calendar.getInstance();
                // cal holds the task's own start date, and its weekday is the one the task repeats
                // on.
                cal.set(fb.year, fb.month - 1, fb.date);
                int week = cal.get(Calendar.DAY_OF_WEEK);
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, month - 1, date);
                int todayWeek = calendar.get(Calendar.DAY_OF_WEEK);
                // Steps from the requested day to the next day with the task's weekday. With
                // requested weekday 4 and task weekday 2, it moves 7-4+2 = 5 days ahead; task
                // weekday 6 moves 2 days; equal weekdays move 0.
                if (todayWeek > week) {
                  calendar.add(Calendar.DATE, 7 - todayWeek + week);
                } else {
                  calendar.add(Calendar.DATE, week - todayWeek);
                }
                // Steps a week at a time until the month changes, so each matching weekday from
                // the requested day to the month's end is visited once.
                while (calendar.get(Calendar.MONTH) + 1 == month) {
                  // Occurrences before the task's start date are skipped. Each kept occurrence is
                  // a fresh bean that copies the row and replaces the date with this occurrence.
                  if (!calendar.before(cal)) {
                    MyFestivalBean mfb = new MyFestivalBean();
                    mfb.rawId = cur.getInt(0);
                    mfb.year = cur.getInt(1);
                    mfb.month = cur.getInt(2);
                    mfb.date = cur.getInt(3);
                    mfb.normalOrChina = cur.getInt(4);
                    mfb.festivalName = cur.getString(5);
                    mfb.type = cur.getInt(6);
                    mfb.festivalCycle = cur.getInt(7);
                    mfb.hour = cur.getInt(8);
                    mfb.minute = cur.getInt(9);
                    mfb.rawType = cur.getInt(10);
                    mfb.hour_string = UtilsManager.intTo2String(mfb.hour);
                    mfb.minute_stirng = UtilsManager.intTo2String(mfb.minute);
                    mfb.year = year;
                    mfb.month = month;
                    mfb.date = calendar.get(Calendar.DATE);
                    list.add(mfb);
                  }
                  calendar.add(Calendar.DATE, 7);
                }
                break;
            }
          } while (cur.moveToNext());
        }
        // The cursor is closed whether or not it had rows.
        if (cur != null) {
          cur.close();
        }
        Collections.sort(list, new Mycomparator(true));
        // Runs only when loading from today: it drops today's entries whose time is at or before
        // the current minute.
        if (year == today_year && month == today_month && date == today_date) {
          Date d = new Date();
          int nowTime_hour = d.getHours();
          int nowTime_minnute = d.getMinutes();
          // The loop walks only the leading run of entries dated today and stops at the first
          // entry on another day. The i-- keeps the index on the element that shifted into the
          // removed slot.
          for (int i = 0; i < list.size(); i++) {
            if (list.get(i).year == today_year && list.get(i).month == today_month && list.get(i).date == today_date) {
              if (list.get(i).hour < nowTime_hour
                  || (list.get(i).hour == nowTime_hour && list.get(i).minute <= nowTime_minnute)) {
                list.remove(i);
                i--;
              }
            } else {
              break;
            }
          }
        }
        // An empty month only raises a toast. The empty list is still posted below, so message 12
        // clears the view and message 22 appends nothing.
        if (list.size() <= 0) {
          Message msg = new Message();
          msg.arg1 = year;
          msg.arg2 = month;
          msg.what = 23;
          handler.sendMessage(msg);
        }

        // The month's tasks go into the shown list on the main thread: in place of it for the first
        // page, after it for the next ones.
        if (isFirst) {
          handler.obtainMessage(12, list).sendToTarget();
        } else {
          handler.obtainMessage(22, list).sendToTarget();
        }

      }
    }.start();

  }

  /**
   * 查看到现在为止的所有日程
   */
  private void getAllPastTask(final Context ctx, final int year, final int month, final int date) {
    new Thread() {
      public void run() {
        handler.sendEmptyMessage(1);
        ArrayList<MyFestivalBean> list = new ArrayList<MyFestivalBean>();
        DBManager db = DBManager.open(ctx);
        Date d = new Date();
        int nowTime_hour = d.getHours();
        int nowTime_minnute = d.getMinutes();
        Cursor cur = db.getAllPastTask(year, month, date, nowTime_hour, nowTime_minnute);
        if (cur != null && cur.moveToFirst()) {
          do {
            MyFestivalBean fb = new MyFestivalBean();
            fb.rawId = cur.getInt(0);
            fb.year = cur.getInt(1);
            fb.month = cur.getInt(2);
            fb.date = cur.getInt(3);
            fb.normalOrChina = cur.getInt(4);
            fb.festivalName = cur.getString(5);
            fb.type = cur.getInt(6);
            fb.festivalCycle = cur.getInt(7);
            fb.hour = cur.getInt(8);
            fb.minute = cur.getInt(9);
            fb.rawType = cur.getInt(10);
            fb.hour_string = UtilsManager.intTo2String(fb.hour);
            fb.minute_stirng = UtilsManager.intTo2String(fb.minute);
            list.add(fb);
          } while (cur.moveToNext());
        }
        if (cur != null) {
          cur.close();
        }
        // Descending order puts the most recent past task first.
        Collections.sort(list, new Mycomparator(false));
        handler.obtainMessage(13, list).sendToTarget();

      }
    }.start();

  }

  /**
   * 安卓桌面控件刷新
   **/
  private void refreshSoftwareView(final Context ctx) {
    new Thread() {
      public void run() {
        try {
          // The one-second wait runs on this worker thread before the broadcasts. An interrupt is
          // only logged, and the broadcasts still go out.
          Thread.sleep(1000);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        // Five broadcasts with fixed action names, none carrying extras.
        Intent intent = new Intent("CC_ETOUCH_CALENDAR");
        ctx.sendBroadcast(intent);

        Intent intent_dayWidget = new Intent("CC_ETOUC_CALENDAR_WIDGET_UPDATE");
        ctx.sendBroadcast(intent_dayWidget);
        Intent intent_weatherWidget = new Intent("CC_ETOUCH_ECALENDAR_WIDGET_DAY_1_UPDATE_ALL");
        ctx.sendBroadcast(intent_weatherWidget);
        Intent intent_monthWidget = new Intent("CC_ETOUCH_ECALENDAR_WIDGET_MONTH_UPDATE");
        ctx.sendBroadcast(intent_monthWidget);
        Intent intent_calendar = new Intent("CC_ETOUCH_ECALENDAR_PAD_FRUSHCALENDAR");
        ctx.sendBroadcast(intent_calendar);
      }
    }.start();
  }

  /**
   * Adapter for the future and past views, showing name, time and a date header above each day's
   * first row.
   */
  class TaskAdapter extends BaseAdapter {
    /**
     * Holds the same list object the activity fills, so notifyDataSetChanged after addAll shows
     * the appended month.
     */
    private ArrayList<MyFestivalBean> list = null;
    /**
     * One holder field reused across getView calls; each row's own holder lives in its view tag.
     */
    Holder holder;

    public TaskAdapter(ArrayList<MyFestivalBean> list) {
      this.list = list;
    }

    public int getCount() {
      return list == null ? 0 : list.size();
    }

    public Object getItem(int position) {
      // Returns the position, not the bean. Code that needs the bean indexes the activity's lists
      // instead.
      return position;
    }

    public long getItemId(int position) {
      return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
      if (convertView == null) {
        convertView = LayoutInflater.from(AllTaskActivity.this).inflate(R.layout.all_task_item, null);
        holder = new Holder();
        holder.tv_title = (TextView) convertView.findViewById(R.id.textView1);
        holder.tv_content = (TextView) convertView.findViewById(R.id.TextView01);
        holder.tv_time = (TextView) convertView.findViewById(R.id.TextView02);
        convertView.setTag(holder);
      } else {
        holder = (Holder) convertView.getTag();
      }

      MyFestivalBean fb = list.get(position);
      holder.tv_content.setText(fb.festivalName);

      holder.tv_time.setText(fb.hour_string + "    " + fb.minute_stirng);

      // The date header shows on the first row of each day, which relies on the list being sorted
      // so equal dates sit together. At position 0 the first test short-circuits, so
      // list.get(position - 1) is never reached.
      if (position == 0 || (position > 0 && (fb.year != list.get(position - 1).year)
          || fb.month != list.get(position - 1).month || fb.date != list.get(position - 1).date)) {
        holder.tv_title.setText(fb.year + "年" + fb.month + "月" + fb.date + "日");
        holder.tv_title.setVisibility(View.VISIBLE);
      } else {
        holder.tv_title.setVisibility(View.GONE);
      }
      return convertView;
    }

  }

  class Holder {
    TextView tv_title;
    TextView tv_time;
    TextView tv_content;
  }

  /**
   * Runs on the main thread and is the only place the loaded lists are put into adapters. Workers
   * post start codes 1, 21 or 24 and result codes 12, 13, 22, 23 or 25.
   */
  Handler handler = new Handler() {
    public void handleMessage(Message msg) {

      // After onDestroy, messages from still-running threads are dropped, so no dialog or adapter
      // is touched on a destroyed activity.
      if (isActivityRun) {
        switch (msg.what) {
          // 开始加载
          case 1:
            // Each load stores a new dialog in pdialog. Cases 12, 13 and 25 cancel whichever
            // dialog was stored last.
            pdialog = new ProgressDialog(AllTaskActivity.this);
            pdialog.setMessage(getResources().getString(R.string.task_loading));
            pdialog.show();
            break;
          // 托动加载
          case 21:
            footView_progressBar.setVisibility(View.VISIBLE);
            footView_text.setVisibility(View.GONE);
            break;
          // 本月结束
          case 12:
            // Clear and addAll keep the same list object while replacing its contents with the
            // first month.
            pdialog.cancel();
            list_futureTask.clear();
            list_futureTask.addAll((ArrayList<MyFestivalBean>) msg.obj);
            adapter_futureTask = new TaskAdapter(list_futureTask);
            lv_task.setAdapter(adapter_futureTask);
            break;
          // 拖动结束
          case 22:
            footView_progressBar.setVisibility(View.GONE);
            footView_text.setVisibility(View.VISIBLE);
            // Appends the next month. The null branch covers an adapter that onActivityResult
            // cleared before this page arrived.
            list_futureTask.addAll((ArrayList<MyFestivalBean>) msg.obj);
            if (adapter_futureTask == null) {
              adapter_futureTask = new TaskAdapter(list_futureTask);
              lv_task.setAdapter(adapter_futureTask);
            } else {
              adapter_futureTask.notifyDataSetChanged();
            }
            break;
          // 某月无日程提示
          case 23:
            UtilsManager.Toast(AllTaskActivity.this, msg.arg1 + "年" + UtilsManager.intTo2String(msg.arg2) + "月无日程");

            break;
          // 本月前日程结束加载
          case 13:
            pdialog.cancel();
            list_pastTask.clear();
            list_pastTask.addAll((ArrayList<MyFestivalBean>) msg.obj);
            adapter_pastTask = new TaskAdapter(list_pastTask);
            lv_task.setAdapter(adapter_pastTask);
            break;
          case 24:
            pdialog = new ProgressDialog(AllTaskActivity.this);
            pdialog.setMessage(getResources().getString(R.string.loading));
            pdialog.show();
            break;
          // 日程查看
          case 25:
            pdialog.cancel();
            // The list reference itself is replaced. myAdapter reads the field on every call, so
            // it sees the new list without being handed it.
            list_currentTask = (ArrayList<MyFestivalBean>) msg.obj;
            adapter_currentTask = new myAdapter();
            lv_task.setAdapter(adapter_currentTask);
            break;

        }
      }
    }
  };

  /**
   * Adapter for the one-day view: name and time per row, with no date headers.
   */
  class myAdapter extends BaseAdapter {
    LayoutInflater inflater;
    CurrentHolder holder;

    /**
     * Reads list_currentTask directly rather than holding its own reference.
     */
    public int getCount() {
      return (list_currentTask == null ? 0 : list_currentTask.size());
    }

    public Object getItem(int position) {
      return list_currentTask.get(position);
    }

    public long getItemId(int position) {
      return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
      inflater = LayoutInflater.from(AllTaskActivity.this);
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.current_list_item, null);
        holder = new CurrentHolder();
        holder.content = (TextView) convertView.findViewById(R.id.TextView_title);
        holder.time = (TextView) convertView.findViewById(R.id.TextView_time);
        convertView.setTag(holder);
      } else {
        holder = (CurrentHolder) convertView.getTag();
      }
      holder.content.setText(list_currentTask.get(position).festivalName);
      holder.time.setText(list_currentTask.get(position).hour_string + "    "
          + list_currentTask.get(position).minute_stirng);
      return convertView;
    }

    class CurrentHolder {
      TextView content;
      TextView time;
    }
  }

  /**
   * Orders beans by date and time, ascending or descending as chosen at construction.
   */
  class Mycomparator implements Comparator<MyFestivalBean> {
    // true为升序，false为降序
    private boolean isShengxu = true;

    public Mycomparator(boolean isShengxu) {
      this.isShengxu = isShengxu;
    }

    /**
     * Compares year, month, date, hour and minute in that order, settling on the first difference.
     * For example, 10:30 against 09:45 on the same day gives 1 from the hour.
     */
    public int compare(MyFestivalBean mfb1, MyFestivalBean mfb2) {
      int result = 0;
      if (mfb1.year > mfb2.year) {
        result = 1;
      } else if (mfb1.year < mfb2.year) {
        result = -1;
      } else {
        if (mfb1.month > mfb2.month) {
          result = 1;
        } else if (mfb1.month < mfb2.month) {
          result = -1;
        } else {
          if (mfb1.date > mfb2.date) {
            result = 1;
          } else if (mfb1.date < mfb2.date) {
            result = -1;
          } else {
            if (mfb1.hour > mfb2.hour) {
              result = 1;
            } else if (mfb1.hour < mfb2.hour) {
              result = -1;
            } else {
              if (mfb1.minute > mfb2.minute) {
                result = 1;
              } else if (mfb1.minute < mfb2.minute) {
                result = -1;
              } else {
                result = 0;
              }
            }
          }
        }
      }
      // 设置降序
      if (!isShengxu) {
        // Negation reverses the order. The result is only -1, 0 or 1, so negating it cannot
        // overflow.
        result = -result;
      }
      return result;
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Any request code counts. All three caches are dropped, so each view reloads the next time it
    // is chosen.
    if (resultCode == RESULT_OK) {
      adapter_currentTask = null;
      adapter_futureTask = null;
      adapter_pastTask = null;
      if (tb_futureTask.isChecked()) {
        // The future view restarts from today's month, discarding the months the footer had
        // appended.
        nowView_year = today_year;
        nowView_month = today_month;
        getThisMonthFutrueTask(this, today_year, today_month, today_date, true);
      } else if (tb_pastTask.isChecked()) {
        getAllPastTask(this, today_year, today_month, today_date);
      } else if (tb_currentTask.isChecked()) {
        getTaskFromDB(this, today_year, today_month, today_date);
      }
      // Sent after every successful return, whichever view is shown.
      refreshSoftwareView(this);
    }
  }

  /**
   * Read by the handler and set false in onDestroy, so late messages are ignored.
   */
  private boolean isActivityRun = true;

  @Override
  protected void onDestroy() {
    super.onDestroy();
    isActivityRun = false;
  }
}

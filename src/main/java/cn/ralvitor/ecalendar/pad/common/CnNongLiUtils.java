/*
 * Builds the day-by-day data for a month calendar view and lists the holidays or tasks that fall
 * on a single day. For the month, each solar day is paired with its lunar date, cyclical names,
 * solar term and the holidays and tasks on that day. LoadMonthDays asks
 * getMonthFestivalsAsHashtable for a table whose keys are a prefix plus the year, two-digit month
 * and two-digit day. It then looks up each day under its solar and lunar keys. The table comes
 * from one DBManager cursor, with yearly, monthly and weekly repeats laid onto the shown month,
 * and with Mother's Day, Father's Day and Thanksgiving added from the date helpers.
 * getOneDayFestivalOrTask runs the same query and repeat rules against one day and returns the
 * matching beans.
 */
package cn.ralvitor.ecalendar.pad.common;

import android.content.Context;
import android.database.Cursor;

import cn.ralvitor.ecalendar.nongliManager.CnJieQiManager;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.pad.R;
import cn.ralvitor.ecalendar.pad.bean.CnDayBean;
import cn.ralvitor.ecalendar.pad.bean.MyFestivalBean;
import cn.ralvitor.ecalendar.pad.manager.DBManager;
import cn.ralvitor.ecalendar.pad.manager.UtilsManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;

public class CnNongLiUtils {
	/**
	 * Collects everything mapped to one key. festivalName holds every name for that key, newest
	 * first and separated by spaces. festivalType keeps the type of the last row written, and
	 * taskNumber counts the database rows merged in.
	 */
	class FestivalBeanTemp {
		public StringBuffer festivalName = new StringBuffer();
		public int festivalType = 1;
		public int taskNumber = 0;
	}
	
	/**
	 * 加载一个月内的日历数据
	 */
	public ArrayList<CnDayBean> LoadMonthDays(Context ctx,int year,int month){
		ArrayList<CnDayBean> mylist = new ArrayList<CnDayBean>();	
		Calendar cal = Calendar.getInstance();
		cal.set(year, month-1, 1);	
		// 取得星期
		int n1 = cal.get(Calendar.DAY_OF_WEEK);
		// Calendar.DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so n1-1 empty beans pad the grid
		// before the 1st. For example, a month starting on Wednesday (4) gets three blanks.
		for (int i = 1; i < n1; i++) {
			CnDayBean bean = new CnDayBean();
			mylist.add(bean);
		}
		CnNongLiManager cm = new CnNongLiManager();
		// Solar terms are indexed two per month from zero, so month 3 uses terms 4 and 5. jq_one
		// and jq_two are later compared with the day of the month.
		int jq_one = cm.getJieqi(year, (month - 1) * 2);
		int jq_two = cm.getJieqi(year, (month - 1) * 2 + 1);
		// Each long[] holds the lunar year, month and day, three cyclical indices and a leap flag
		// at index 6. The loop treats the entries as consecutive days starting on the 1st, because
		// cal advances one day per entry.
		ArrayList<long[]> list = cm.calNongliByMonth(year, month);
		
		//加载当月内的节假日和任务
		Hashtable<String,FestivalBeanTemp> festivalTable = getMonthFestivalsAsHashtable(ctx, year, month, list.get(0), list.get(list.size()-1));
		
		for (long[] data : list) {
			CnDayBean cdb = new CnDayBean();
			cdb.normalYear = year;
			cdb.normalMonth = month;
			cdb.normalDate = cal.get(Calendar.DATE);
			cdb.week = cm.weekDays[cal.get(Calendar.DAY_OF_WEEK) - 1];
			cdb.chinaYear = (int) data[0];
			cdb.chinaMonth = (int) data[1];
			cdb.chinaDate = (int) data[2];
			cdb.chinaYear_str = String.valueOf(cdb.chinaYear);
			cdb.chinaMonth_str = (data[6] == 1 ? "闰" : "") + CnNongLiManager.lunarMonth[cdb.chinaMonth - 1];
			cdb.chinaDate_str = CnNongLiManager.lunarDate[cdb.chinaDate - 1];
			cdb.chinaYear_cyl = cm.cyclicalm((int) data[3]);
			cdb.chinaMonth_cyl = cm.cyclicalm((int) data[4]);
			cdb.chinaDate_cyl = cm.cyclicalm((int) data[5]);
			cdb.isLeapMonth = (data[6] == 1 ? true : false);
			cdb.animal = cm.AnimalsYear((int) data[0]);
			if (cdb.normalDate == jq_one) {
				cdb.jieQi = cm.jieqi[(month - 1) * 2];
			} else if (cdb.normalDate == jq_two) {
				cdb.jieQi = cm.jieqi[(month - 1) * 2 + 1];
			}
			// These keys must match the ones built in getMonthFestivalsAsHashtable; for example,
			// 2020-03-05 gives gong20200305. The lunar lookups run after the solar ones, so a
			// lunar name ends up in front and a lunar festivalType overrides the solar one.
			String key = "gong"+cdb.normalYear+intTo2String(cdb.normalMonth)+intTo2String(cdb.normalDate);
			//查看阳历是否有节假日
			if(festivalTable.containsKey(key)){
				cdb.festival.insert(0, festivalTable.get(key).festivalName.toString()+" ");
				cdb.festivalType = festivalTable.get(key).festivalType;
			}
			//查看阴历是否有节假日
			key = "nong"+cdb.chinaYear+intTo2String(cdb.chinaMonth)+intTo2String(cdb.chinaDate);
			if(festivalTable.containsKey(key)){
				cdb.festival.insert(0, festivalTable.get(key).festivalName.toString()+" ");
				cdb.festivalType = festivalTable.get(key).festivalType;
			}
			//查看阳历是否有任务
			key = "taskgong"+cdb.normalYear+intTo2String(cdb.normalMonth)+intTo2String(cdb.normalDate);
			// Each task entry adds its merged row count to taskNumbers, so solar and lunar tasks
			// on the same day are summed.
			if(festivalTable.containsKey(key)){
				cdb.task.insert(0, festivalTable.get(key).festivalName.toString()+" ");
				cdb.taskNumbers += festivalTable.get(key).taskNumber;
			}
			//查看阴历是否有任务
			key = "tasknong"+cdb.chinaYear+intTo2String(cdb.chinaMonth)+intTo2String(cdb.chinaDate);
			if(festivalTable.containsKey(key)){
				cdb.task.insert(0, festivalTable.get(key).festivalName.toString()+" ");				
				cdb.taskNumbers += festivalTable.get(key).taskNumber;
			}
			mylist.add(cdb);
			cal.add(Calendar.DATE, 1);
		}	
		festivalTable.clear();
		// Shujiu/shufu labels are filled only for months CnJieQiManager reports as having them.
		// The normalDate > 0 check skips the leading placeholders, which this method never gives a
		// date.
		if(CnJieQiManager.isHaveShuJiuOrShufu(year,month)){
			CnJieQiManager shuFuOrShuJiuManager = new CnJieQiManager(year, month);		
			for (int i = 0; i < mylist.size(); i++) {
				if(mylist.get(i).normalDate>0){
					String[] jiuFuInfo = shuFuOrShuJiuManager.getShuJiuOrShufu(mylist.get(i).normalDate);
					mylist.get(i).jiuOrFu = jiuFuInfo[0];
					mylist.get(i).jiuOrFu_days = jiuFuInfo[1];
				}				
			}
		}	
		System.gc();
		return mylist;
	}	
	// 母亲节：五月第二个星期日
	public int getMotherDay(int year,int month){
		// Returns -1 for any month other than May. Otherwise n1 is the weekday of May 1
		// (Sunday=1), the first Sunday is 9 - n1 and the second is 16 - n1. For example, May 1 on
		// Wednesday (4) gives the 12th, and May 1 on Sunday gives 8.
		int result = -1;
		if(month == 5){
			Calendar cal = Calendar.getInstance();
			cal.set(year, month-1, 1);	
			// 取得星期
			int n1 = cal.get(Calendar.DAY_OF_WEEK);
			if(n1<=1){
				result = 8;
			}else{
				result = 15 - n1 + 1;
			}
		}
		return result;
	}
	// 父亲节：六月第三个星期日
	public int getFatherDay(int year,int month){
		// Uses the same scheme as getMotherDay for the third Sunday of June: 23 - n1, or 15 when
		// June 1 is a Sunday. For example, June 1 on Saturday (7) gives the 16th.
		int result = -1;
		if(month == 6){
			Calendar cal = Calendar.getInstance();
			cal.set(year, month-1, 1);	
			// 取得星期
			int n1 = cal.get(Calendar.DAY_OF_WEEK);
			if(n1<=1){
				result = 15;
			}else{
				result = 22 - n1 + 1;
			}
		}
		return result;
	}
	/**
	 * @return 返回感恩节的日期
	 */
	public int getThanksgivingDay(int year,int month){
		int result = -1;
		if(month == 11){
			Calendar cal = Calendar.getInstance();
			cal.set(year, month-1, 1);	
			// 取得星期
			int n1 = cal.get(Calendar.DAY_OF_WEEK);
			// The first Thursday (DAY_OF_WEEK 5) is reached by adding 5 - n1 days, or 12 - n1 when
			// the 1st is a Friday or Saturday. Three more weeks then reach the fourth Thursday;
			// for example, November 1 on Saturday moves to the 6th and returns 27.
			if(n1<=5){
				cal.add(Calendar.DATE, 5-n1);
			}else{
				cal.add(Calendar.DATE, 7-n1+5);
			}
			cal.add(Calendar.DATE, 3*7);
			result = cal.get(Calendar.DATE);
		}
		return result;
	}
	
	/**
	 * Reads every holiday and task row for the solar month and for the lunar months of its first
	 * and last day. Each occurrence is keyed by prefix, calendar tag, year and two-digit month and
	 * day. Rows with rawType 0 get a bare gong/nong tag and all other rows get a task prefix,
	 * matching the four lookups in LoadMonthDays.
	 */
	private Hashtable<String,FestivalBeanTemp> getMonthFestivalsAsHashtable(Context ctx,int currentYear,int currentMonth,long[] firstNongli,long[] lastNongli){
		// These month lengths clamp repeating dates, so a yearly or monthly entry on the 31st is
		// keyed on the 30th in a 30-day month.
		int monthGongDays = UtilsManager.getOneMonthDays(true, currentYear, currentMonth, 0);
		int monthNongliDays_first = UtilsManager.getOneMonthDays(false, (int)firstNongli[0], (int)firstNongli[1], (int)firstNongli[6]);
		int monthNongliDays_last  = UtilsManager.getOneMonthDays(false, (int)lastNongli[0], (int)lastNongli[1], (int)lastNongli[6]);
		String qianzhui = "";
		MyFestivalBean fb = null;
		
		Hashtable<String,FestivalBeanTemp> festivalTable = new Hashtable<String,FestivalBeanTemp>();
		
		DBManager db = DBManager.open(ctx);
		Cursor cur = db.getMyFestivalAndTaskByMonth(currentYear, currentMonth, (int)firstNongli[0], (int)firstNongli[1], (int)lastNongli[0], (int)lastNongli[1]);
		// One bean is reused for every row. Only strings built from its fields go into the table,
		// so overwriting the bean on the next row leaves earlier entries unchanged.
		fb = new MyFestivalBean();
		String key = "";
		FestivalBeanTemp fbt;
		if(cur != null && cur.moveToFirst()){
			do {
				fb.year 	 = cur.getInt(1);
				fb.month  	 = cur.getInt(2);
				fb.date   	 = cur.getInt(3);
				fb.normalOrChina = cur.getInt(4);
				fb.festivalName   = cur.getString(5);
				fb.type   	 	 = cur.getInt(6);
				fb.festivalCycle = cur.getInt(7);
				fb.hour			 = cur.getInt(8);
				fb.minute 		 = cur.getInt(9);
				fb.rawType		 = cur.getInt(10);
				if(fb.rawType == 0){
					qianzhui = "";
				}else{
					qianzhui = "task";
				}
				
				if(fb.normalOrChina==0){
					//阳历
					switch (fb.festivalCycle) {
					case 0://仅一次
						key = qianzhui+"gong"+fb.year+intTo2String(fb.month)+intTo2String(fb.date);
						// This merge step repeats below. An existing key gets the new name
						// prepended with a space and takes this row's type; otherwise a new
						// accumulator starts. taskNumber counts every row, whether holiday or
						// task.
						if(festivalTable.containsKey(key)){
							fbt = festivalTable.get(key);
							fbt.festivalName.insert(0, fb.festivalName+" ");
							fbt.festivalType = fb.type;
						}else{
							fbt = new FestivalBeanTemp();
							fbt.festivalName.append(fb.festivalName);
							fbt.festivalType = fb.type;
						}
						fbt.taskNumber++;
						festivalTable.put(key, fbt);
						
						break;
					case 1://每年
						// Yearly rows are keyed with their own month. The key year is the later of
						// the current year and the start year, so a row starting in a later year
						// gets a key that no day of this month matches.
						if(fb.date > monthGongDays){
							fb.date = monthGongDays;
						}
						int startYear = currentYear;
						if(fb.year>currentYear){
							startYear = fb.year;
						}						
						key = qianzhui+"gong"+ startYear + intTo2String(fb.month) + intTo2String(fb.date);
						// Types 2 and 3 append the elapsed years. For example, a start year of
						// 1990 shown in 2020 gives [30周岁] or [30周年].
						if(fb.type == 2){
							fb.festivalName = fb.festivalName + "["+(currentYear - fb.year)+"周岁]";
						}else if(fb.type==3){
							fb.festivalName = fb.festivalName + "["+(currentYear - fb.year)+"周年]";
						}
						if(festivalTable.containsKey(key)){
							fbt = festivalTable.get(key);
							fbt.festivalName.insert(0, fb.festivalName+" ");
							fbt.festivalType = fb.type;
						}else{
							fbt = new FestivalBeanTemp();
							fbt.festivalName.append(fb.festivalName);
							fbt.festivalType = fb.type;
						}
						fbt.taskNumber++;
						festivalTable.put(key, fbt);
						
						break;
						
					case 2://每月						
						if(fb.date > monthGongDays){
							fb.date = monthGongDays;
						}
						int start_year = currentYear;
						int start_month = currentMonth;
						// If the row starts after the current month, its start year and month go
						// into the key, which then matches no day of this month.
						if(fb.year > currentYear || (fb.year == currentYear && fb.month > currentMonth)){
							start_year = fb.year;
							start_month = fb.month;
						}
						key = qianzhui+"gong" + start_year + intTo2String(start_month) + intTo2String(fb.date);
						if(festivalTable.containsKey(key)){
							fbt = festivalTable.get(key);
							fbt.festivalName.insert(0, fb.festivalName+" ");
							fbt.festivalType = fb.type;
						}else{
							fbt = new FestivalBeanTemp();
							fbt.festivalName.append(fb.festivalName);
							fbt.festivalType = fb.type;
						}
						fbt.taskNumber++;
						festivalTable.put(key, fbt);
						
						break;
					case 3://每周
						Calendar cal1 = Calendar.getInstance();
						cal1.set(fb.year, fb.month - 1, fb.date);	
						int currentWeek = cal1.get(Calendar.DAY_OF_WEEK);
						
						Calendar cal2 = Calendar.getInstance();
						cal2.set(currentYear, currentMonth - 1, 1);	
						// 取得星期
						int n1 = cal2.get(Calendar.DAY_OF_WEEK);
						
						// 移到本月第一个相同星期几
						if(n1>currentWeek){
							cal2.add(Calendar.DATE, 7-n1+currentWeek);
						}else{
							cal2.add(Calendar.DATE, currentWeek-n1);
						}
						do {
							// Dates before the row's start are skipped. The month test also ends
							// the loop at a year boundary, because December plus seven days reads
							// as month 1.
							if(!cal2.before(cal1)){
								key = qianzhui+"gong" + currentYear+intTo2String(currentMonth) + intTo2String(cal2.get(Calendar.DATE));
								if(festivalTable.containsKey(key)){
									fbt = festivalTable.get(key);
									fbt.festivalName.insert(0, fb.festivalName+" ");
									fbt.festivalType = fb.type;
								}else{
									fbt = new FestivalBeanTemp();
									fbt.festivalName.append(fb.festivalName);
									fbt.festivalType = fb.type;
								}
								fbt.taskNumber++;
								festivalTable.put(key, fbt);
							}
							
							cal2.add(Calendar.DATE, 7);
						} while (cal2.get(Calendar.MONTH)+1 == currentMonth);						
						break;
					default:
						break;
					}
				}else{
					//阴历
					switch (fb.festivalCycle) {
					case 0://仅一次
						key = qianzhui+"nong"+fb.year+intTo2String(fb.month)+intTo2String(fb.date);
						
						if(festivalTable.containsKey(key)){
							fbt = festivalTable.get(key);
							fbt.festivalName.insert(0, fb.festivalName+" ");
							fbt.festivalType = fb.type;
						}else{
							fbt = new FestivalBeanTemp();
							fbt.festivalName.append(fb.festivalName);
							fbt.festivalType = fb.type;
						}
						fbt.taskNumber++;
						festivalTable.put(key, fbt);
						
						break;
					case 1://每年
						int year_ = 0;
						// A lunar yearly row whose month equals the lunar month of the 1st uses
						// that month's length and lunar year. Any other month falls to the lunar
						// month of the last day, and the age suffix is counted from the chosen
						// lunar year.
						if(fb.month == (int)firstNongli[1]){
							if(fb.date > monthNongliDays_first){
								fb.date = monthNongliDays_first;
							}
							year_ = (int)firstNongli[0];
							if(fb.year>(int)firstNongli[0]){
								year_ = fb.year;
							}
							if(fb.type == 2){
								fb.festivalName = fb.festivalName + "["+((int)firstNongli[0] - fb.year)+"周岁]";
							}else if(fb.type==3){
								fb.festivalName = fb.festivalName + "["+((int)firstNongli[0] - fb.year)+"周年]";
							}
						}else{
							if(fb.date > monthNongliDays_last){
								fb.date = monthNongliDays_last;
							}
							year_ = (int)lastNongli[0];
							if(fb.year>(int)lastNongli[0]){
								year_ = fb.year;
							}
							if(fb.type == 2){
								fb.festivalName = fb.festivalName + "["+((int)lastNongli[0] - fb.year)+"周岁]";
							}else if(fb.type==3){
								fb.festivalName = fb.festivalName + "["+((int)lastNongli[0] - fb.year)+"周年]";
							}
						}
						key = qianzhui+"nong"+ year_ + intTo2String(fb.month) + intTo2String(fb.date);
						
						if(festivalTable.containsKey(key)){
							fbt = festivalTable.get(key);
							fbt.festivalName.insert(0, fb.festivalName+" ");
							fbt.festivalType = fb.type;
						}else{
							fbt = new FestivalBeanTemp();
							fbt.festivalName.append(fb.festivalName);
							fbt.festivalType = fb.type;
						}
						fbt.taskNumber++;
						festivalTable.put(key, fbt);
						
						break;
					}
				}				
			} while (cur.moveToNext());
		}	
		if(cur != null){
			cur.close();
		}	
		//记录节假日
		if(currentMonth == 5){
			//判断是否为母亲节
			key = "gong" + currentYear+intTo2String(currentMonth) + intTo2String(getMotherDay(currentYear,currentMonth));
			if(festivalTable.containsKey(key)){
				fbt = festivalTable.get(key);
				fbt.festivalName.insert(0, "母亲节"+" ");
				fbt.festivalType = 1;
			}else{
				fbt = new FestivalBeanTemp();
				fbt.festivalName.append("母亲节");
				fbt.festivalType = 1;
			}		
			festivalTable.put(key, fbt);
		}
		if(currentMonth == 6){
			//判断是否为父亲节
			key = "gong" + currentYear+intTo2String(currentMonth) + intTo2String(getFatherDay(currentYear,currentMonth));
			if(festivalTable.containsKey(key)){
				fbt = festivalTable.get(key);
				fbt.festivalName.insert(0, "父亲节"+" ");
				fbt.festivalType = 1;
			}else{
				fbt = new FestivalBeanTemp();
				fbt.festivalName.append("父亲节");
				fbt.festivalType = 1;
			}		
			festivalTable.put(key, fbt);
		}
		
		if(currentMonth == 11){
			//判断是否为感恩节
			key = "gong" + currentYear+intTo2String(currentMonth) + intTo2String(getThanksgivingDay(currentYear,currentMonth));
			if(festivalTable.containsKey(key)){
				fbt = festivalTable.get(key);
				fbt.festivalName.insert(0, "感恩节"+" ");
				fbt.festivalType = 1;
			}else{
				fbt = new FestivalBeanTemp();
				fbt.festivalName.append("感恩节");
				fbt.festivalType = 1;
			}			
			festivalTable.put(key, fbt);
		}
		
		return festivalTable;
		
	}
	
	
	/**
	 * 查询节假日或任务
	 * 
	 * @param year 公历年
	 * @param month 公历月
	 * @param day 公历日
	 * @param rawType 数据类型，0：节假日 ，1：任务, -1 : 获取所有
	 */
	public ArrayList<MyFestivalBean> getOneDayFestivalOrTask(Context ctx,int year,int month,int day,int rawType){
		
		ArrayList<MyFestivalBean> mylist = new ArrayList<MyFestivalBean>();
		int monthGongDays = UtilsManager.getOneMonthDays(true, year, month, 0);		
		int start_year;
		int start_month;
		int start_day;
		
		MyFestivalBean fb;
		String final_str_nian = ctx.getResources().getString(R.string.str_year);
		String final_str_yue = ctx.getResources().getString(R.string.str_month);
		String final_str_ri = ctx.getResources().getString(R.string.str_day);
		
		DBManager db = DBManager.open(ctx);
		CnNongLiManager cm = new CnNongLiManager();
		// The day's lunar date gives both ends of the lunar range for the query. Its month length
		// is used to clamp lunar yearly rows.
		long[] nongli = cm.calGongliToNongli(year, month, day);
		int monthnongliDays = UtilsManager.getOneMonthDays(false, (int)nongli[0], (int)nongli[1], (int)nongli[6]);
		Cursor cur = db.getMyFestivalAndTaskByMonth(year, month, (int)nongli[0], (int)nongli[1], (int)nongli[0], (int)nongli[1]);
		
		if(cur != null &&cur.moveToFirst()){
			
			do{
				// A new bean is made for each row because matching beans are returned to the
				// caller.
				fb = new MyFestivalBean();
				fb.rawId = cur.getInt(0);
				
				fb.year 	 = cur.getInt(1);
				fb.month  	 = cur.getInt(2);
				fb.date   	 = cur.getInt(3);
				fb.normalOrChina = cur.getInt(4);
				fb.festivalName   = cur.getString(5);
				fb.type   	 = cur.getInt(6);
				fb.festivalCycle = cur.getInt(7);
				fb.hour	  = cur.getInt(8);
				fb.minute = cur.getInt(9);
				fb.rawType   = cur.getInt(10);
				
				fb.hour_string = UtilsManager.intTo2String(fb.hour);
				fb.minute_stirng = UtilsManager.intTo2String(fb.minute);
				
				// A negative rawType keeps every row; otherwise only rows of that type are tested.
				if(rawType<0 || fb.rawType == rawType){
					if(fb.normalOrChina==0){
						//阳历
						fb.nextCycleDate = year+final_str_nian+month+final_str_yue+day+final_str_ri+intTo2String(fb.hour)+":"+intTo2String(fb.minute);
						switch (fb.festivalCycle) {
						case 0://仅一次
							if( fb.year == year && fb.month == month && fb.date == day){
								mylist.add(fb);
							}						
							break;
						case 1://每年
							if(fb.date>monthGongDays){
								fb.date = monthGongDays;
							}
							start_year = year;
							start_month = month;
							start_day = day;
							// Yearly rows match once their start year is reached and their clamped
							// month and day equal the queried date.
							if(fb.year<=start_year && fb.month == start_month && fb.date == start_day){
								mylist.add(fb);
							}
							break;
						case 2://每月
							if(fb.date > monthGongDays){
								fb.date = monthGongDays;
							}
							start_year = year;
							start_month = month;
							start_day = day;
							// Monthly rows match when they started in or before this month and
							// their clamped day equals day. For example, a row on the 31st shows
							// on the 28th of a 28-day February.
							if(fb.year<start_year || (fb.year == start_year && fb.month<=start_month)){
								if( fb.date == start_day){
									mylist.add(fb);
								}
							}
							break;
						case 3://每周
							Calendar cal1 = Calendar.getInstance();		
							cal1.set(fb.year, fb.month - 1, fb.date);	
							
							Calendar cal2 = Calendar.getInstance();
							cal2.set(year, month - 1, day);	
							// Weekly rows match any day on or after the start date that has the
							// same weekday.
							if(!cal2.before(cal1)){
								if(cal2.get(Calendar.DAY_OF_WEEK) == cal1.get(Calendar.DAY_OF_WEEK)){
									mylist.add(fb);
								}
							}							
							break;
						default:
							break;
						}
					}else{
						//阴历
						fb.nextCycleDate = nongli[0]+final_str_nian+CnNongLiManager.lunarMonth[((int)nongli[1] - 1)]+CnNongLiManager.lunarDate[((int)nongli[2] - 1)]+intTo2String(fb.hour)+":"+intTo2String(fb.minute);
						switch (fb.festivalCycle) {
						case 0://仅一次
							if( fb.year == (int)nongli[0] && fb.month == (int)nongli[1] && fb.date == (int)nongli[2]){
								mylist.add(fb);
							}						
							break;
						case 1://每年
							// Lunar yearly rows match on lunar month and clamped lunar day once
							// the start lunar year is reached. Lunar rows with any other cycle
							// never match.
							if(fb.month == (int)nongli[1]){
								start_year = (int)nongli[0];
								start_month = (int)nongli[1];
								start_day = (int)nongli[2];
								if(fb.year<=start_year && fb.month == start_month){
									if(fb.date>monthnongliDays){
										fb.date = monthnongliDays;
									}
									if(fb.date == start_day){
										mylist.add(fb);
									}
								}
							}
							break;						
						}
					}
				}
			}while(cur.moveToNext());
		}
		if(cur!=null){
			cur.close();
		}

		//判断是否为母亲节
		if(month == 5 && getMotherDay(year, month) == day){
			MyFestivalBean mfb = new MyFestivalBean();
			mfb.year = year;
			mfb.month = month;
			mfb.date = day;
			mfb.normalOrChina = 0;
			mfb.festivalName = "母亲节";
			mylist.add(mfb);
		}else if(month == 11 && getThanksgivingDay(year, month) == day){
			MyFestivalBean mfb = new MyFestivalBean();
			mfb.year = year;
			mfb.month = month;
			mfb.date = day;
			mfb.normalOrChina = 0;
			mfb.festivalName = "感恩节";
			mylist.add(mfb);
		}else if(month == 6 && getFatherDay(year, month) == day){
			MyFestivalBean mfb = new MyFestivalBean();
			mfb.year = year;
			mfb.month = month;
			mfb.date = day;
			mfb.normalOrChina = 0;
			mfb.festivalName = "父亲节";
			mylist.add(mfb);
		}
		return mylist;
	}
	/**
	 * Pads values below 10 to two characters, so 5 gives 05 and 12 stays 12. The keys in this
	 * class rely on this for a fixed-width month and day.
	 */
	public static String intTo2String(int num){
		StringBuffer sb = new StringBuffer();
		if(num<10){
			sb.append("0"+num);
		}else{
			sb.append(""+num);
		}		
		return sb.toString();
	}
}

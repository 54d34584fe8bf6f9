/*
 * Seeds the MyFestivals table on first start. If no row has festivalType 1, each line of the
 * festivals.txt asset becomes one inserted row; then, if no row has a festivalType other than 1
 * with rawType 0, one fixed row is inserted. An IOException while reading the asset is only
 * printed, leaving any rows already inserted in place.
 */
package cn.ralvitor.ecalendar.pad.common;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class FirstStartInit {
    public void ImportFestivals(Context context, SQLiteDatabase mydb) {
        try {
            Cursor cur = mydb.query("MyFestivals", new String[]{"festivalName"}, "festivalType=?", new String[]{"1"}, null, null, null);
            // Seed the built-in festivals from the asset file when none are stored yet
            if (cur == null || (cur != null && cur.getCount() < 1)) {
                BufferedReader br = new BufferedReader(new InputStreamReader(context.getAssets().open("festivals.txt")));
                String line;
                int i = 0;
                while (true) {
                    line = br.readLine();
                    if (line == null) {
                        break;
                    }
                    // A line splits on / into four fields; for example 阳历/10/1/X as the first line
                    // inserts (0,1949,10,1,0,'X',1,1,10,0,0), and any other first field stores 1
                    // instead of 0.
                    String[] fields = line.split("/");
                    mydb.execSQL("insert into MyFestivals values(" + i + ",1949," + Integer.valueOf(fields[1]) + "," + Integer.valueOf(fields[2]) + "," + (fields[0].equals("阳历") ? 0 : 1) + ",'" + fields[3] + "',1,1,10,0,0);");
                    i++;
                }
                br.close();
            }
            if (cur != null) {
                cur.close();
            }
            cur = mydb.query("MyFestivals", new String[]{"festivalName"}, "festivalType !=? and rawType=?", new String[]{"1", "0"}, null, null, null);
            if (cur == null || (cur != null && cur.getCount() < 1)) {
                mydb.execSQL("insert into MyFestivals values(null,2011,11,4,0,'万年历3.1.0发布',5,0,10,0,0);");
            }
            if (cur != null) {
                cur.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

/*
 * An Activity subclass that adds nothing; AboutActivity extends it.
 */
package cn.ralvitor.ecalendar.pad.common;

import android.app.Activity;

public class EActivity extends Activity {
}

/*
 * An empty ListActivity subclass that adds nothing to ListActivity's behaviour.
 */
package cn.ralvitor.ecalendar.pad.common;

import android.app.ListActivity;

public class EListActivity extends ListActivity {
}

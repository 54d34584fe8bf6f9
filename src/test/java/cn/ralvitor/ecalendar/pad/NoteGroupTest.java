package cn.ralvitor.ecalendar.pad;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.ralvitor.ecalendar.pad.manager.DBManager;

@RunWith(RobolectricTestRunner.class)
public class NoteGroupTest {
	@Before
	public void setUp() {
		HostFixes.apply();
	}

	@Test
	public void groupAddedIsReadBackWithItsNotes() {
		DBManager db = DBManager.open(RuntimeEnvironment.getApplication());
		int id = db.insertOneNoteGroup("工作");
		db.insertOneNoteContent("开会", String.valueOf(id), "工作", System.currentTimeMillis());
		Cursor c = db.getOneGroupById(String.valueOf(id));
		c.moveToFirst();
		assertEquals("工作", c.getString(c.getColumnIndex("groupName")));
		c.close();
		assertEquals(1, db.getOneGroupNumbersById(id));
	}
}

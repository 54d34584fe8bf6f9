/*
 * Drives the notebook through its activities under Robolectric: the book with its group strip or
 * list and its note list, the embedded AddNoteActivity pane, and the EditGroupActivity started
 * from the book. Each test seeds groups and notes directly through DBManager, opens the screens,
 * and acts with taps and clicks. It then polls with waitFor until the lists read as expected,
 * because loading runs on other threads whose results arrive through the main looper. Helpers read
 * rows by asking the adapter for each view, so rows off screen are read too.
 */
package cn.ralvitor.ecalendar.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static cn.ralvitor.ecalendar.pad.BackupTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import cn.ralvitor.ecalendar.pad.bean.NoteContentBean;
import cn.ralvitor.ecalendar.pad.manager.DBManager;
import cn.ralvitor.ecalendar.pad.notebook.AddNoteActivity;
import cn.ralvitor.ecalendar.pad.notebook.EditGroupActivity;
import cn.ralvitor.ecalendar.pad.notebook.NoteBookActivity;

/** The notebook driven through its screens: notes by group, and the group editor. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class NotebookTest {
	private DBManager db;
	private NoteBookActivity book;
	/**
	 * The book's embedded note editor, looked up by its local id in openBook; one test instead
	 * starts AddNoteActivity on its own.
	 */
	private AddNoteActivity pane;

	@Before
	public void setUp() {
		// apply runs before open, so DBManager starts from cleared statics and a fresh
		// application.
		HostFixes.apply();
		db = DBManager.open(RuntimeEnvironment.getApplication());
	}

	/**
	 * The portrait qualifier gives the book the horizontal strip for groups; groupList falls back
	 * to that strip when listView1 is absent.
	 */
	@Test
	@Config(qualifiers = "w800dp-h1280dp-port-mdpi")
	public void noteSavedInGroupShowsThereAndUnderAllThenEditAndDeleteShow() {
		db.insertOneNoteGroup("工作");
		openBook();
		AdapterView<?> strip = (AdapterView<?>) book.findViewById(R.id.horizontiallistView1);
		// Each group shows its note count in parentheses, and 全部 counts every note.
		waitFor(() -> groups(strip).equals(Arrays.asList("全部(0)", "工作(0)")));

		tap(strip, 1);
		// Picking a group puts its name on the pane's label and shows the editor; under 全部 the
		// editor is hidden, as the check after tapping row 0 shows.
		waitFor(() -> label().equals("分类：工作") && edit().isShown());
		edit().setText("开会");
		click(R.id.Button_save);
		waitFor(() -> notes().equals(Arrays.asList("开会")) && groups(strip).equals(Arrays.asList("全部(1)", "工作(1)")));
		tap(strip, 0);
		waitFor(() -> notes().equals(Arrays.asList("开会")) && !edit().isShown());

		// Tapping the note selects it, and button2 then loads its text into the editor for
		// changing.
		tap(notesList(), 0);
		click(R.id.button2);
		assertEquals("开会", edit().getText().toString());
		edit().setText("开会改到三点");
		click(R.id.Button_save);
		waitFor(() -> notes().equals(Arrays.asList("开会改到三点")));

		// Delete asks for confirmation; after the positive button the note is gone and both counts
		// return to zero.
		click(R.id.Button_delete);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> notes().isEmpty() && groups(strip).equals(Arrays.asList("全部(0)", "工作(0)")));
	}

	@Test
	public void groupRenamedRenamesItsNotesGroup() {
		// The note stores the new group's id as a string together with the group's name; the
		// rename must reach that stored name too, as the column read at the end shows.
		int work = db.insertOneNoteGroup("工作");
		db.insertOneNoteContent("开会", String.valueOf(work), "工作", System.currentTimeMillis());
		openBook();
		EditGroupActivity editor = openGroupEditor();

		tap((AdapterView<?>) editor.findViewById(R.id.gridView1), 0);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.EditText02)).setText("学习计划");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waiting for the dialog to close shows the name was accepted before the lists are
		// compared.
		waitFor(() -> !dialog.isShowing() && groups(groupList()).equals(Arrays.asList("全部(1)", "学习计划(1)")));

		tap(groupList(), 1);
		waitFor(() -> notes().equals(Arrays.asList("开会")) && label().equals("分类：学习计划"));
		Cursor c = db.getOneGroupNoteContents(work);
		c.moveToFirst();
		// Column 3 of the note row holds its group name, read from the database rather than from
		// the screen.
		assertEquals("学习计划", c.getString(3));
		c.close();
	}

	@Test
	public void emptyOrTooLongGroupNameIsRefusedAndTheDialogStays() {
		openBook();
		EditGroupActivity editor = openGroupEditor();
		// button2 in the editor opens the new-group dialog.
		editor.findViewById(R.id.button2).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText name = (EditText) dialog.findViewById(R.id.EditText02);

		// A blank name and a five-character name are both refused; each must leave the dialog open
		// with an error on the field, and no group may be stored.
		for (String refused : new String[] { "  ", "五个字分组" }) {
			name.setText(refused);
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
			assertTrue(dialog.isShowing());
			assertNotNull(name.getError());
		}
		Cursor groups = db.getAllNoteGroup();
		assertEquals(0, groups.getCount());
		groups.close();
	}

	@Test
	public void deletedGroupLeavesItsNotesUnderOtherOrTakesThemAlong() {
		openBookWithWorkAndLife();
		EditGroupActivity editor = openGroupEditor();
		AdapterView<?> grid = (AdapterView<?>) editor.findViewById(R.id.gridView1);

		// The positive answer keeps the group's notes: 开会 moves to 其他, so the list still shows it
		// and its label reads 分类：其他.
		deleteGroup(grid, 0, AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> groups(groupList()).equals(Arrays.asList("全部(2)", "生活(1)")));
		// 开会 is the newer note, so it lists first.
		waitFor(() -> notes().equals(Arrays.asList("开会", "买菜")));
		tap(notesList(), 0);
		waitFor(() -> label().equals("分类：其他"));

		// The grid must show only 生活 before the next delete targets position 0; otherwise the tap
		// could land on a row about to disappear.
		waitFor(() -> rows(grid, R.id.groupName_tv, 0).equals(Arrays.asList("生活")));
		// The neutral answer removes 生活 together with its note 买菜.
		deleteGroup(grid, 0, AlertDialog.BUTTON_NEUTRAL);
		waitFor(() -> groups(groupList()).equals(Arrays.asList("全部(1)")) && notes().equals(Arrays.asList("开会")));
	}

	@Test
	public void storedNoteOpenedInThePaneShowsItsText() {
		NoteContentBean note = new NoteContentBean();
		// The bean carries the stored id and the text, and it reaches AddNoteActivity as the
		// string form from beanToString in the noteContent extra.
		note.setNoteContentId(db.insertOneNoteContent("开会", "-1", "其他", System.currentTimeMillis()));
		note.setContent("开会");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddNoteActivity.class);
		pane = Robolectric.buildActivity(AddNoteActivity.class, intent.putExtra("noteContent", note.beanToString()))
				.setup().get();
		assertEquals("开会", ((TextView) pane.findViewById(R.id.note_text)).getText().toString());
	}

	@Test
	public void groupTappedWhileAnotherLoadsIsIgnoredAndCanBeTappedAgain() {
		openBookWithWorkAndLife();
		AdapterView<?> groups = groupList();
		// Both group rows must be laid out before the quick taps below.
		waitFor(() -> groups.getChildCount() > 2);
		// Two item clicks with no idle between them: the second arrives while 工作 is still loading
		// and must be dropped, so 工作 is what ends up shown.
		groups.performItemClick(groups.getChildAt(1), 1, 1);
		groups.performItemClick(groups.getChildAt(2), 2, 2);
		waitFor(() -> notes().equals(Arrays.asList("开会")) && label().equals("分类：工作"));
		// Once the load has finished, a tap on 生活 is accepted.
		tap(groups, 2);
		waitFor(() -> notes().equals(Arrays.asList("买菜")) && label().equals("分类：生活"));
	}

	/** Rows tapped after a group deletion's loaders have read, before their results are shown. */
	@Test
	public void rowsTappedWhileAGroupDeletionReloadsOpenTheRowsShown() throws Exception {
		openBookWithWorkAndLife();
		AdapterView<?> groups = groupList();
		waitFor(() -> groups.getChildCount() > 2 && notesList().getChildCount() > 1);
		EditGroupActivity editor = openGroupEditor();
		AdapterView<?> grid = (AdapterView<?>) editor.findViewById(R.id.gridView1);
		waitFor(() -> grid.getChildCount() > 1);

		// held keeps the delete's loaders waiting at DBManager while the dialog is answered, then
		// lets them read and end. Their results stay queued on the main looper, so the screens
		// still show the old rows for the taps below.
		HostFixes.held(() -> deleteGroup(grid, 0, AlertDialog.BUTTON_NEUTRAL));
		// Nothing has idled the looper, so child 1 is still the old 生活 row, and its dialog must
		// name 生活, the row that was seen.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		EditText name = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.EditText02);
		assertEquals("生活", name.getText().toString());
		// A note row and then group row 2 are tapped before the queued reload is applied; the end
		// state must follow the rows that were shown when tapped.
		notesList().performItemClick(notesList().getChildAt(1), 1, 1);
		groups.performItemClick(groups.getChildAt(2), 2, 2);
		waitFor(() -> label().equals("分类：生活") && notes().equals(Arrays.asList("买菜"))
				&& groups(groups).equals(Arrays.asList("全部(1)", "生活(1)")));
	}

	/**
	 * Waits for the row, taps its delete control, answers the confirmation with the given button,
	 * and idles so the dialog's handler runs.
	 */
	private void deleteGroup(AdapterView<?> grid, int position, int button) {
		waitFor(() -> grid.getChildCount() > position);
		grid.getChildAt(position).findViewById(R.id.textView_del).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		idle();
	}

	/** Groups 工作 and 生活 with a note each (开会, the newer, and 买菜), then the book. */
	private void openBookWithWorkAndLife() {
		// The notes are a second apart, which fixes their order with 开会 first.
		int work = db.insertOneNoteGroup("工作");
		int life = db.insertOneNoteGroup("生活");
		db.insertOneNoteContent("开会", String.valueOf(work), "工作", System.currentTimeMillis());
		db.insertOneNoteContent("买菜", String.valueOf(life), "生活", System.currentTimeMillis() - 1000);
		openBook();
	}

	private void openBook() {
		book = Robolectric.buildActivity(NoteBookActivity.class).setup().get();
		// The book hosts AddNoteActivity under the local id addView; that instance is what edit,
		// label and click act on.
		pane = (AddNoteActivity) book.getLocalActivityManager().getActivity("addView");
		// At least one group row means the first load has reached the screen before a test acts.
		waitFor(() -> groups(groupList()).size() > 0);
	}

	private EditGroupActivity openGroupEditor() {
		book.findViewById(R.id.Button_editGroup).performClick();
		// The book's startActivity is only recorded by the shadow, so the editor is built from the
		// recorded intent and runs as a separate activity the test drives.
		Intent started = shadowOf(book).getNextStartedActivity();
		EditGroupActivity editor = Robolectric.buildActivity(EditGroupActivity.class, started).setup().get();
		idle();
		return editor;
	}

	private AdapterView<?> groupList() {
		View land = book.findViewById(R.id.listView1);
		// listView1 exists in the landscape layout of the class's default qualifier; the portrait
		// test has only the horizontal strip.
		return (AdapterView<?>) (land != null ? land : book.findViewById(R.id.horizontiallistView1));
	}

	private AdapterView<?> notesList() {
		return (AdapterView<?>) book.findViewById(R.id.listView2);
	}

	private EditText edit() {
		return (EditText) pane.findViewById(R.id.note_edit);
	}

	private String label() {
		return ((Button) pane.findViewById(R.id.Button01)).getText().toString();
	}

	private void click(int id) {
		pane.findViewById(id).performClick();
		idle();
	}

	/** A tap on the row at position, once the list has laid it out. */
	private void tap(AdapterView<?> list, int position) {
		// The position becomes a child index by subtracting the first visible position; with first
		// visible 2 and position 3, child 1 is tapped once the list has at least two children.
		waitFor(() -> position - list.getFirstVisiblePosition() < list.getChildCount());
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		idle();
	}

	/** The group rows as shown: name and count. */
	private static List<String> groups(AdapterView<?> list) {
		return rows(list, R.id.textView1, R.id.textView2);
	}

	private List<String> notes() {
		return rows(notesList(), R.id.TextView02, 0);
	}

	private static List<String> rows(AdapterView<?> list, int first, int second) {
		List<String> shown = new ArrayList<String>();
		if (list.getAdapter() == null) {
			return shown;
		}
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// getView with no convert view builds a fresh row for every adapter position, so the
			// result includes rows not laid out on screen.
			View row = list.getAdapter().getView(i, null, list);
			String text = ((TextView) row.findViewById(first)).getText().toString();
			// second equal to 0 means one text only; for groups the name and the count are joined
			// with nothing between them, giving 工作(1).
			if (second != 0) {
				text += ((TextView) row.findViewById(second)).getText();
			}
			shown.add(text);
		}
		return shown;
	}

	private static void idle() {
		// Runs what is queued on the main looper now, without moving the clock forward for delayed
		// messages.
		shadowOf(Looper.getMainLooper()).idle();
	}
}

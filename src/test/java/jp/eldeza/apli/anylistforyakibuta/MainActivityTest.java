/*
 * Drives MainActivity under Robolectric through its screens: file list, list view, edit list, item
 * form, detail page, new-file form and menu pages. Each test writes CSV files into the app's
 * external files folder, starts the activity, clicks visible texts, and then checks both the rows
 * shown and the bytes saved on disk. The helpers rebuild rows from the adapter and walk view trees
 * by visible text. Because of this, a test breaks when a label changes, not only when behaviour
 * changes.
 */
package jp.eldeza.apli.anylistforyakibuta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Name of the seed CSV the activity writes on first start; tests read it back under this name.
	 */
	private static final String SEED = "焼肉用豚部位名早見リスト";
	private MainActivity activity;

	// ---- helpers ----

	private File csv(String name) {
		// Lists opened through openList live in the AnyList folder with ".csv" added. Tests that
		// need another folder or an upper-case extension build their File directly.
		return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "AnyList/" + name + ".csv");
	}

	private void write(File file, String text) throws Exception {
		// The folder may not exist before the activity has run, so it is created first.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private String read(String name) throws Exception {
		return new String(Files.readAllBytes(csv(name).toPath()), StandardCharsets.UTF_8);
	}

	private void start() {
		// setup drives the activity through create, start and resume. Calling start again restarts
		// against the same files, which is how tests check what persisted.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** the t.csv list, opened from the file list */
	private void openList(String text) throws Exception {
		// The file must exist before start so it appears in the list. The clicked label carries
		// the two leading spaces the row shows.
		write(csv("t"), text);
		start();
		click(fileRow("t.csv"), "  t.csv");
	}

	private View screen() {
		// The first child of the content view is whatever root the activity set last.
		return ((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private ListView list() {
		View root = screen();
		// A screen is either a ListView itself or a group whose first child is the list.
		return root instanceof ListView ? (ListView)root : (ListView)((ViewGroup)root).getChildAt(0);
	}

	private View row(int position) {
		// Passing a null convertView makes the adapter build a fresh row each time, so every call
		// reflects current data. Clicks act through the listeners the adapter attaches.
		return list().getAdapter().getView(position, null, list());
	}

	private String text(View view) {
		StringBuilder sb = new StringBuilder();
		// Reuses StartApp.texts, so the visible texts of a row are joined by two spaces.
		StartApp.texts(view, sb);
		return sb.toString().trim();
	}

	private View fileRow(String name) {
		// Starts at 1 because row 0 is the header. The first row whose text contains the name
		// wins.
		for(int i = 1;i < list().getAdapter().getCount();i++) {
			if(text(row(i)).contains(name)) {
				return row(i);
			}
		}
		throw new AssertionError("no row " + name);
	}

	/**
	 * Collects the view and all its descendants in depth-first pre-order.
	 */
	private static List<View> views(View view, List<View> out) {
		out.add(view);
		for(int i = 0;view instanceof ViewGroup && i < ((ViewGroup)view).getChildCount();i++) {
			views(((ViewGroup)view).getChildAt(i), out);
		}
		return out;
	}

	private View find(View root, String text) {
		for(View view : views(root, new ArrayList<View>())) {
			// Matches the whole text exactly, and only on visible TextViews (buttons included).
			// Leading spaces therefore count.
			if(view instanceof TextView && view.getVisibility() == View.VISIBLE && text.equals(((TextView)view).getText().toString())) {
				return view;
			}
		}
		return null;
	}

	private void click(View root, String text) {
		View view = find(root, text);
		if(view == null) {
			// The message carries the visible text of root, so a wrong label shows what was on
			// screen instead.
			throw new AssertionError("no view " + text + " in " + text(root));
		}
		view.performClick();
	}

	private EditText edit(int n) {
		// Picks the nth EditText in pre-order on the current screen; get throws if there are
		// fewer.
		return (EditText)views(screen(), new ArrayList<View>()).stream().filter(v -> v instanceof EditText).skip(n).findFirst().get();
	}

	private void dialog(boolean ok) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("削除確認", shadowOf(dialog).getTitle().toString());
		// Checks that the latest dialog is the delete confirmation, then presses OK or cancel.
		dialog.getButton(ok ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
		// Runs posted main-thread work so the file and list changes are done before the next
		// assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startWritesSeedOnceAndListsEveryCsv() throws Exception {
		// A file in another folder with an upper-case extension is expected in the list too.
		write(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "sub/other.CSV"), "");
		start();
		String seed = read(SEED);
		// The seed has 32 lines, every one unchecked.
		assertEquals(32, seed.split("\n").length);
		assertTrue(seed.startsWith("0,そともも：尻に近い背中から尻付近の肉,,\n0,もも："));
		assertFalse(seed.contains("1,"));
		assertEquals("《CSVファイル一覧》  新規", text(row(0)));
		// Header, seed and other.CSV make 3 rows.
		assertEquals(3, list().getAdapter().getCount());
		assertEquals("削除  " + SEED + ".csv", text(fileRow(SEED)));
		assertEquals("削除  other.CSV", text(fileRow("other.CSV")));

		// Restarting with an existing seed file leaves its contents untouched.
		write(csv(SEED), "1,タン：舌,,\n");
		start();
		assertEquals("1,タン：舌,,\n", read(SEED));
	}

	@Test
	public void openShowsItemsAndBadFileStaysOnList() throws Exception {
		openList("1,a,内容,\n0,b,,\n");
		// The header shows the name without its extension, followed by the view-mode label and the
		// edit and back buttons.
		assertEquals("t[閲覧]  編集  戻る", text(row(0)));
		assertEquals(3, list().getAdapter().getCount());
		assertTrue(((CheckBox)row(1).findViewById(R.id.checkbox)).isChecked());
		assertFalse(((CheckBox)row(2).findViewById(R.id.checkbox)).isChecked());
		assertEquals("b", ((TextView)row(2).findViewById(R.id.TextView01)).getText().toString());
		click(row(0), "戻る");
		assertEquals("《CSVファイル一覧》  新規", text(row(0)));

		// The second line has five fields, so the whole file is rejected with a toast and the file
		// list stays.
		write(csv("bad"), "0,a,,\nnot a row with four,,,fields,x\n");
		start();
		click(fileRow("bad.csv"), "  bad.csv");
		assertEquals("ファイル読み込みに失敗しました。\nスマホの「設定」から「アプリの権限」を選択し、当アプリの「ストレージ」をＯＮにしてください。",
				ShadowToast.getTextOfLatestToast());
		assertEquals("《CSVファイル一覧》  新規", text(row(0)));

		// A non-numeric check flag is also rejected. The list is still showing, so no restart is
		// needed.
		write(csv("bad"), "x,a,,\n");
		click(fileRow("bad.csv"), "  bad.csv");
		assertEquals("《CSVファイル一覧》  新規", text(row(0)));
	}

	@Test
	public void checkingAnItemSavesAtOnce() throws Exception {
		openList("0,a,,\n1,b,,\n");
		// A checkbox click rewrites the whole file at once. Row 1 is item 0, so a goes from 0 to 1
		// and b stays 1.
		row(1).findViewById(R.id.checkbox).performClick();
		assertEquals("1,a,,\n1,b,,\n", read("t"));
		row(2).findViewById(R.id.checkbox).performClick();
		assertEquals("1,a,,\n0,b,,\n", read("t"));

		// A file outside the AnyList folder is saved back to its own path, and no copy is made in
		// AnyList.
		File other = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "sub/u.CSV");
		write(other, "0,a,,\n");
		start();
		click(fileRow("u.CSV"), "  u.CSV");
		assertEquals("u[閲覧]  編集  戻る", text(row(0)));
		row(1).findViewById(R.id.checkbox).performClick();
		assertEquals("1,a,,\n", new String(Files.readAllBytes(other.toPath()), StandardCharsets.UTF_8));
		assertFalse(csv("u").exists());
	}

	@Test
	public void detailShowsContentAndEmptyContentOpensNothing() throws Exception {
		openList("1,a,内容,\n0,b,,\n");
		View list = screen();
		row(2).findViewById(R.id.TextView01).performClick();
		// An item with empty content opens nothing. The identity check proves the screen object
		// did not change.
		assertTrue(list == screen());

		row(1).findViewById(R.id.TextView01).performClick();
		TextView name = (TextView)find(screen(), "a");
		// The detail page shows the name in red and the content below it.
		assertEquals(Color.RED, name.getCurrentTextColor());
		assertTrue(find(screen(), "内容") != null);
		click(screen(), "戻　る");
		assertEquals("t[閲覧]  編集  戻る", text(row(0)));
	}

	@Test
	public void editListShowsControlsAndReturns() throws Exception {
		openList("0,a,,\n");
		click(row(0), "編集");
		// In edit mode, the header puts the name and the mode label on two lines of one text.
		assertEquals("t\n[編集]  追加  戻る", text(row(0)));
		// Each edit row has up, down and delete controls, followed by the name.
		assertEquals("↑  ↓  削除  a", text(row(1)));
		click(row(0), "戻る");
		assertEquals("t[閲覧]  編集  戻る", text(row(0)));
	}

	@Test
	public void addItemAppendsAndRefusesEmptyNameOrComma() throws Exception {
		openList("0,a,,\n");
		click(row(0), "編集");
		click(row(0), "追加");
		assertTrue(find(screen(), "項目名[※必須]") != null && find(screen(), "項目内容[※任意]") != null);

		// An empty name shows a toast and leaves the file as it was.
		click(screen(), "保　存");
		assertEquals("項目名が入力されていません", ShadowToast.getTextOfLatestToast());
		assertEquals("0,a,,\n", read("t"));

		edit(0).setText("x");
		edit(1).setText("y");
		// Enter in the content field is consumed without adding a newline.
		assertTrue(edit(1).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
		assertEquals("y", edit(1).getText().toString());
		((ViewGroup)find(screen(), "項目名[※必須]").getParent()).getChildAt(1).performClick();
		((ViewGroup)find(screen(), "項目内容[※任意]").getParent()).getChildAt(1).performClick();
		// The second child next to each label clears its field, so both fields are now empty.
		assertEquals("", edit(0).getText().toString());
		assertEquals("", edit(1).getText().toString());

		// A comma would add a field to the row, so saving fails with the write-failure toast and
		// the file is unchanged.
		edit(0).setText("b,c");
		click(screen(), "保　存");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("ファイル書き込みに失敗しました。"));
		assertEquals("0,a,,\n", read("t"));

		// Newlines are dropped before saving: "b\n" becomes b and the content loses its break. The
		// new item is appended with check 0 and shows as row 2.
		edit(0).setText("b\n");
		edit(1).setText("中\n身");
		click(screen(), "保　存");
		assertEquals("0,a,,\n0,b,中身,\n", read("t"));
		assertEquals("↑  ↓  削除  b", text(row(2)));
		// Going back from the add form without saving returns to the edit list.
		click(row(0), "追加");
		click(screen(), "戻　る");
		assertEquals("t\n[編集]  追加  戻る", text(row(0)));
	}

	@Test
	public void editItemChangesItInPlace() throws Exception {
		openList("1,a,x,\n0,b,,\n");
		click(row(0), "編集");
		// In edit mode, clicking the name opens the form filled with the item. Saving replaces the
		// item in place, keeping check 1 and content x.
		click(row(1), "  a");
		assertEquals("a", edit(0).getText().toString());
		assertEquals("x", edit(1).getText().toString());
		edit(0).setText("c");
		click(screen(), "保　存");
		assertEquals("1,c,x,\n0,b,,\n", read("t"));
	}

	@Test
	public void moveSwapsWithNeighbourButNotPastTheEnds() throws Exception {
		openList("0,a,,\n0,b,,\n0,c,,\n");
		click(row(0), "編集");
		// Row n is item n-1. Here row 2 is b, so up swaps it with a; next, row 2 is a, so down
		// swaps it with c.
		click(row(2), "↑");
		assertEquals("0,b,,\n0,a,,\n0,c,,\n", read("t"));
		click(row(2), "↓");
		assertEquals("0,b,,\n0,c,,\n0,a,,\n", read("t"));
		// Up on the first row and down on the last row change nothing.
		click(row(1), "↑");
		click(row(3), "↓");
		assertEquals("0,b,,\n0,c,,\n0,a,,\n", read("t"));
	}

	@Test
	public void deleteItemAsksFirst() throws Exception {
		openList("0,a,,\n0,b,,\n");
		click(row(0), "編集");
		click(row(1), "削除");
		dialog(false);
		assertEquals("0,a,,\n0,b,,\n", read("t"));
		click(row(1), "削除");
		dialog(true);
		assertEquals("0,b,,\n", read("t"));
		// One item remains, plus the header.
		assertEquals(2, list().getAdapter().getCount());
	}

	@Test
	public void newFileIsCreatedListedAndOpenedForEditing() throws Exception {
		start();
		// Going back from the new-file form without creating anything returns to the unchanged
		// list.
		click(row(0), "新規");
		click(screen(), "戻　る");
		assertEquals("《CSVファイル一覧》  新規", text(row(0)));

		click(row(0), "新規");
		assertTrue(find(screen(), "新規ファイル名") != null);
		edit(0).setText("zz");
		click(screen(), "消去");
		assertEquals("", edit(0).getText().toString());
		edit(0).setText("new");
		click(screen(), "生　成");
		// Creating a file writes it empty and opens it in edit mode. Two backs lead from the edit
		// list to the view and then to the file list.
		assertEquals("", read("new"));
		assertEquals("new\n[編集]  追加  戻る", text(row(0)));
		click(row(0), "戻る");
		click(row(0), "戻る");
		assertEquals("削除  new.csv", text(fileRow("new.csv")));

		// An existing file of the same name is not overwritten; a toast is shown instead.
		write(csv("new"), "0,a,,\n");
		click(row(0), "新規");
		edit(0).setText("new");
		click(screen(), "生　成");
		assertEquals("同名のファイルが既に存在します", ShadowToast.getTextOfLatestToast());
		assertEquals("0,a,,\n", read("new"));
		click(screen(), "戻　る");
		// Header, seed and new make 3 rows.
		assertEquals(3, list().getAdapter().getCount());
	}

	@Test
	public void deleteFileAsksFirst() throws Exception {
		write(csv("t"), "");
		start();
		// Deleting a file asks first. After confirming, the seed is the only file row left.
		click(fileRow("t.csv"), "削除");
		dialog(false);
		assertTrue(csv("t").exists());
		click(fileRow("t.csv"), "削除");
		dialog(true);
		assertFalse(csv("t").exists());
		assertEquals(2, list().getAdapter().getCount());
		assertEquals("削除  " + SEED + ".csv", text(row(1)));
	}

	@Test
	public void menuOpensTheRightPages() {
		start();
		// Menu id 1 loads the first page with JavaScript off; id 2 loads the second page with it
		// on.
		assertTrue(shadowOf(activity).clickMenuItem(1));
		WebView wv = (WebView)activity.findViewById(R.id.webview);
		assertEquals("https://samplesoft.example/privacy_policy.html", shadowOf(wv).getLastLoadedUrl());
		assertFalse(wv.getSettings().getJavaScriptEnabled());

		assertTrue(shadowOf(activity).clickMenuItem(2));
		wv = (WebView)activity.findViewById(R.id.webview);
		assertEquals("https://samplesoft.example/home/", shadowOf(wv).getLastLoadedUrl());
		assertTrue(wv.getSettings().getJavaScriptEnabled());
	}

	@Test
	public void storagePermissionIsAskedAndOnlyAGrantKeepsTheAppOpen() {
		start();
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		// Storage permission is requested with code 1000. A grant keeps the activity open, and a
		// denial finishes it.
		assertEquals(1000, request.requestCode);
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
		activity.onRequestPermissionsResult(1000, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
		assertFalse(activity.isFinishing());
		activity.onRequestPermissionsResult(1000, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
		assertTrue(activity.isFinishing());

		start();
		// Even with a grant, any other request code finishes the activity.
		activity.onRequestPermissionsResult(7, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
		assertTrue(activity.isFinishing());
	}
}

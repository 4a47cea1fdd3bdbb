/*
 * Lets the user browse, create, edit and delete simple checklists stored as CSV files under the
 * app's external files folder, and seeds one list of pork cut names on first run. Each screen is
 * built in code and swapped in whole with setContentView: the file list, the read-only item list
 * (where check marks can be toggled), the edit list (reorder, delete, add) and the single-item
 * editor. The screens share state through fields. Koumokus holds the open list, and allCsvFiles
 * holds the found files; each keeps a null at index 0 that its adapter draws as a header row.
 * FileName and curFile name the open file. Each saved change rewrites the whole file from Koumokus
 * through writeDataFile, so curFile must be set before any item screen changes data.
 */
package jp.eldeza.apli.anylistforyakibuta;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 *   メインアクティヴィティクラス
 */
public class MainActivity extends Activity {
	/** 項目リスト */
	private ArrayList<Koumoku> Koumokus = null;

	/** カレントデータファイル名 */
	private String FileName = null;

	/** カレントデータファイル（書き込み先） */
	private File curFile = null;

	/**
	 * Every CSV file found under the external files folder. Index 0 is a null placeholder that
	 * FileIchiranArrayAdapter draws as the header row, so real files start at index 1 and adapter
	 * positions equal list indexes.
	 */
	private ArrayList<File> allCsvFiles = null;
	/**
	 * Name field of the new-file screen, kept as a field so the clear and create listeners can
	 * read it.
	 */
	private EditText etNewFileName = null;
	private EditText etKoumokuMei = null;
	/**
	 * The activity itself, used as the Context for toasts raised inside anonymous listeners, where
	 * "this" would mean the listener.
	 */
	private Activity acty = this;
	private EditText etKoumokuNaiyou = null;
	/**
	 * The item the editor screen is filling in: either an entry already in Koumokus, changed in
	 * place, or a fresh one that is appended on save.
	 */
	private Koumoku wkKoumoku = null;
	/**
	 * True when the editor was opened with no item, so saving must append wkKoumoku to Koumokus
	 * rather than only rewrite the file.
	 */
	private boolean newDataFlg = false;
	/**
	 * Stream fields shared by the read, write and create paths so their catch blocks can close
	 * whatever was opened; each call overwrites them.
	 */
	private FileOutputStream fos = null;
	private OutputStreamWriter osw = null;
	private PrintWriter pw = null;
	private FileInputStream fis = null;
	private InputStreamReader isr = null;
	private BufferedReader br = null;

	/** 削除したい項目位置 */
	private int delPos = 0;

	/**
	 * Item-name TextViews collected as the read-only list draws its rows; index 0 is a null
	 * placeholder, and dspKoumokuIchiran starts a new list on each call.
	 */
	private ArrayList<TextView> allTVs = null;

	/** ファイル有無 */
	private boolean isExists = false;

	/**
	 * Root of the last list screen built. dspNaiyouHensyu, dspNewFile and dspNaiyou declare a
	 * local of the same name, so only dspKoumokuIchiran and dspKoumokuHensyu set this field.
	 */
	private LinearLayout layout_2 = null;


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Android 6, API 23以上でパーミッシンの確認
		switch (requestCode) {
			case 1000: {
				// Request code 1000 matches the storage request made in onCreate. If the user
				// refuses, the activity closes, since every list screen reads or writes files.
				if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
					// 許可がでた時
				} else{
					// それでも拒否された時の対応
					finish();
				}
				break;
			}
			// Any other request code also ends the activity.
			default:
				finish();
		} // end switch
	} // onRequestPermissionsResult()


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 通知領域使う用に
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		// ↓は通知領域、タイトルバーも消去用
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The theme is set in code after super.onCreate and before any content view is built.
		setTheme(android.R.style.Theme_Holo);

		// Android 6, API 23以上でストレージのパーミッションを要求（結果はonRequestPermissionsResult）
		if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// The request is asynchronous, so onCreate goes on to write the seed file and scan for
			// files before the answer arrives in onRequestPermissionsResult.
			requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
		}

		// Name of the built-in list. It also becomes the current FileName, which getPath uses
		// below to build the seed file's path.
		FileName ="焼肉用豚部位名早見リスト";
		// isExists records whether the seed file was already present at startup. writeDataFile
		// later uses it to choose which failure message to show.
		isExists = new File(getExternalFilesDir(null).getPath() + "/AnyList/" + FileName + ".csv").exists();
		if(!isExists) {
			Koumokus = new ArrayList<Koumoku>();
			// Index 0 is the header placeholder. writeDataFile starts at index 1, so the null is
			// never written.
			Koumokus.add(null);

			Koumoku wkData = new Koumoku();
			wkData.setCheck(0);
			wkData.setKoumokuMei("そともも：尻に近い背中から尻付近の肉");
			wkData.setKoumokuNaiyou("");
			Koumokus.add(wkData);

			wkData = new Koumoku();
			wkData.setCheck(0);
			wkData.setKoumokuMei("もも：尻から後ろ足付け根の肉");
			wkData.setKoumokuNaiyou("");
			Koumokus.add(wkData);

			wkData = new Koumoku();
			wkData.setCheck(0);
			wkData.setKoumokuMei("ガツ：胃");
			wkData.setKoumokuNaiyou("");
			Koumokus.add(wkData);

			wkData = new Koumoku();
			wkData.setCheck(0);
			wkData.setKoumokuMei("コブクロ：子宮");
			wkData.setKoumokuNaiyou("");
			Koumokus.add(wkData);

			wkData = new Koumoku();
			wkData.setCheck(0);
			wkData.setKoumokuMei("サガリ：横隔膜");
			wkData.setKoumokuNaiyou("");
			Koumokus.add(wkData);

			wkData = new Koumoku();
			wkData.setCheck(0);
			wkData.setKoumokuMei("スペアリブ：肋骨付近（付き）の腹側の肉");
			wkData.setKoumokuNaiyou("");
			Koumokus.add(wkData);

			wkData = new Koumoku();
			wkData.setCheck(0);
			wkData.setKoumokuMei("タチギモ：脾臓");
			wkData.setKoumokuNaiyou("");
			Koumokus.add(wkData);

			wkData = new Koumoku();
			wkData.setCheck(0);
			wkData.setKoumokuMei("タン：舌");
			wkData.setKoumokuNaiyou("");
			Koumokus.add(wkData);

			wkData = new Koumoku();
			wkData.setCheck(0);
			wkData.setKoumokuMei("チチカブ：乳房");
			wkData.setKoumokuNaiyou("");
			Koumokus.add(wkData);

			wkData = new Koumoku();
			wkData.setCheck(0);
			wkData.setKoumokuMei("ドテ：肛門");
			wkData.setKoumokuNaiyou("");
			Koumokus.add(wkData);

			wkData = new Koumoku();
			wkData.setCheck(0);
			wkData.setKoumokuMei("トンソク：足");
			wkData.setKoumokuNaiyou("");
			Koumokus.add(wkData);

			wkData = new Koumoku();
			wkData.setCheck(0);
			wkData.setKoumokuMei("ノドスジ：食道");
			wkData.setKoumokuNaiyou("");
			Koumokus.add(wkData);

			wkData = new Koumoku();
			wkData.setCheck(0);
			wkData.setKoumokuMei("テッポウ：直腸");
			wkData.setKoumokuNaiyou("");
			Koumokus.add(wkData);

			wkData = new Koumoku();
			wkData.setCheck(0);
			wkData.setKoumokuMei("テール：尻尾");
			wkData.setKoumokuNaiyou("");
			Koumokus.add(wkData);

			wkData = new Koumoku();
			wkData.setCheck(0);
			wkData.setKoumokuMei("ハツ：心臓");
			wkData.setKoumokuNaiyou("");
			Koumokus.add(wkData);

			wkData = new Koumoku();
			wkData.setCheck(0);
			wkData.setKoumokuMei("バラ：腹側の肉");
			wkData.setKoumokuNaiyou("");
			Koumokus.add(wkData);

			wkData = new Koumoku();
			wkData.setCheck(0);
			wkData.setKoumokuMei("ハラアブラ：胃腸付近脂肪");
			wkData.setKoumokuNaiyou("");
			Koumokus.add(wkData);

			wkData = new Koumoku();
			wkData.setCheck(0);
			wkData.setKoumokuMei("ハラミ：横隔膜");
			wkData.setKoumokuNaiyou("");
			Koumokus.add(wkData);

			wkData = new Koumoku();
			wkData.setCheck(0);
			wkData.setKoumokuMei("ヒモ：小腸");
			wkData.setKoumokuNaiyou("");
			Koumokus.add(wkData);

			wkData = new Koumoku();
			wkData.setCheck(0);
			wkData.setKoumokuMei("ヒレ：腰付近の肉");
			wkData.setKoumokuNaiyou("");
			Koumokus.add(wkData);

			wkData = new Koumoku();
			wkData.setCheck(0);
			wkData.setKoumokuMei("フィレ：腰付近の肉");
			wkData.setKoumokuNaiyou("");
			Koumokus.add(wkData);

			wkData = new Koumoku();
			wkData.setCheck(0);
			wkData.setKoumokuMei("ヘレ：腰の内側付近の肉");
			wkData.setKoumokuNaiyou("");
			Koumokus.add(wkData);

			wkData = new Koumoku();
			wkData.setCheck(0);
			wkData.setKoumokuMei("フエガラミ：気管軟骨");
			wkData.setKoumokuNaiyou("");
			Koumokus.add(wkData);

			wkData = new Koumoku();
			wkData.setCheck(0);
			wkData.setKoumokuMei("ブレンズ：脳");
			wkData.setKoumokuNaiyou("");
			Koumokus.add(wkData);

			wkData = new Koumoku();
			wkData.setCheck(0);
			wkData.setKoumokuMei("フワ：肺");
			wkData.setKoumokuNaiyou("");
			Koumokus.add(wkData);

			wkData = new Koumoku();
			wkData.setCheck(0);
			wkData.setKoumokuMei("ホーデン：睾丸");
			wkData.setKoumokuNaiyou("");
			Koumokus.add(wkData);

			wkData = new Koumoku();
			wkData.setCheck(0);
			wkData.setKoumokuMei("マメ：腎臓");
			wkData.setKoumokuNaiyou("");
			Koumokus.add(wkData);

			wkData = new Koumoku();
			wkData.setCheck(0);
			wkData.setKoumokuMei("レバー：肝臓");
			wkData.setKoumokuNaiyou("");
			Koumokus.add(wkData);

			wkData = new Koumoku();
			wkData.setCheck(0);
			wkData.setKoumokuMei("ロース：背中の肉");
			wkData.setKoumokuNaiyou("");
			Koumokus.add(wkData);

			wkData = new Koumoku();
			wkData.setCheck(0);
			wkData.setKoumokuMei("肩ロース：肩の上（背）側の肉");
			wkData.setKoumokuNaiyou("");
			Koumokus.add(wkData);

			wkData = new Koumoku();
			wkData.setCheck(0);
			wkData.setKoumokuMei("肩：肩から前足付け根付近の肉");
			wkData.setKoumokuNaiyou("");
			Koumokus.add(wkData);

			wkData = new Koumoku();
			wkData.setCheck(0);
			wkData.setKoumokuMei("豚トロ：頬下部から首の脂身の肉");
			wkData.setKoumokuNaiyou("");
			Koumokus.add(wkData);

			// getPath also creates the AnyList folder if needed, so the seed file can be written
			// into it.
			curFile = getPath();
			writeDataFile();
			// The seed items are written to disk only; the list is emptied here, and items are
			// loaded again from the file when the user opens it.
			Koumokus.clear();
		}

		allCsvFiles = new ArrayList<File>();
		// Header placeholder for the file list screen, added before the scan so found files start
		// at index 1.
		allCsvFiles.add(null);
		File baseDir = getExternalFilesDir(null);
		// Scans the whole external files folder, including the AnyList folder and any subfolders,
		// so the seed file written above is found too.
		searchAllCsvFiles(baseDir);

		dspFileIchiran();

	} // onCreate()


	/** ファイル一覧表示 */
	private void dspFileIchiran() {
		// Every entry, including the null at index 0, becomes one row. The adapter treats position
		// 0 as the header holding the "new" button.
		FileIchiranArrayAdapter adapter = new FileIchiranArrayAdapter(this, R.layout.listview3);
		for(int i = 0;i < allCsvFiles.size();i++) {
			adapter.add(allCsvFiles.get(i));
		}
		ListView myListView = new ListView(this);
		myListView.setAdapter(adapter);

		setContentView(myListView);
	} // dspFileIchiran()


	/** 項目名の一覧表示 */
	private void dspKoumokuIchiran() {
		layout_2 = new LinearLayout(this);
		layout_2.setOrientation(LinearLayout.VERTICAL);
		layout_2.setGravity(Gravity.TOP);

		allTVs = new ArrayList<TextView>();
		// Null at index 0 keeps allTVs aligned with Koumokus positions, since the adapter only
		// adds TextViews for positions 1 and up.
		allTVs.add(null);

		// Rows are drawn from Koumokus as it is now, so readDataFile or an edit must already have
		// filled it; row 0 (the null) becomes the header.
		KoumokuIchiranArrayAdapter adapter = new KoumokuIchiranArrayAdapter(this, R.layout.listview);
		for(int i = 0;i < Koumokus.size();i++) {
			adapter.add(Koumokus.get(i));
		}

		ListView myListView = new ListView(this);
		myListView.setAdapter(adapter);

		layout_2.addView(myListView);

		setContentView(layout_2);
	} // dspKoumokuIchiran()


	/**
	 *  CSVファイルを全て検索し、allCsvFilesに追加
	 */
	@SuppressLint("DefaultLocale")
	private void searchAllCsvFiles(File baseDir) {
		// Walks the tree depth first. Directories recurse into their children, and plain files are
		// tested by name.
		if(baseDir.isDirectory()) {		// ディレクトリだったときの処理 再帰呼び出し！
			// 子ファイルを配列で取得する
			File[] childs = baseDir.listFiles();
			// listFiles returns null when the directory cannot be read, and that branch is then
			// skipped.
			if(childs == null) {
				return;
			}

			// 再帰的にコール
			for(File child : childs){
				searchAllCsvFiles(child);
			}
		} else {					// 普通のファイルだったときの処理
			// The match ignores case and needs no dot, so "list.csv", "LIST.CSV" and "listcsv" are
			// all taken. The file list click strips the suffix with a regex built for the same
			// three forms.
			if(baseDir.getName().toLowerCase().endsWith("csv")) {
				allCsvFiles.add(baseDir);
			}
		}
	}


	/** 項目編集
	 * @param wkKoumoku 編集する項目（nullなら新規追加）
	 */
	private void dspNaiyouHensyu(final Koumoku wkKoumoku) {
		// The parameter hides the field of the same name, so the field is set explicitly through
		// this.wkKoumoku below.
		Koumoku wkKoumoku2;
		if(wkKoumoku == null) {
			wkKoumoku2 = new Koumoku();
			newDataFlg = true;
		} else {
			wkKoumoku2 = wkKoumoku;
			newDataFlg = false;
		}
		// The editor's listeners read the field, not the parameter, because a new item exists only
		// as wkKoumoku2.
		this.wkKoumoku = wkKoumoku2;
		LinearLayout layout_2;
		layout_2 = new LinearLayout(this);
		layout_2.setOrientation(LinearLayout.VERTICAL);


		TableRow tr;
		TableLayout tl;

		Button btnRet;
		Button btnOk;

		btnRet = new Button(this);
		btnRet.setText("戻　る");
		btnRet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dspKoumokuHensyu();
			}
		});

		btnOk = new Button(this);
		btnOk.setText("保　存");
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Both checks run before wkKoumoku is touched, so a refused save leaves the item
				// in Koumokus exactly as it was.
				SpannableStringBuilder inputKoumokuMei = (SpannableStringBuilder)etKoumokuMei.getText();

				// An empty item name is refused and nothing is saved. Line breaks (soft keyboard or
				// paste) are dropped, since the file is read back one line at a time.
				if("".equals(inputKoumokuMei.toString().replaceAll("[\r\n]", ""))) {
					Toast.makeText(acty, "項目名が入力されていません", Toast.LENGTH_LONG).show();
					return;
				}
				// A half-width comma would break the row, so it is refused before the item is
				// changed, and the editor stays open.
				if(inputKoumokuMei.toString().indexOf(",") != -1 || etKoumokuNaiyou.getText().toString().indexOf(",") != -1) {
					Toast.makeText(acty, "ファイル書き込みに失敗しました。(半角カンマ(,)が入っていないか確認してください)", Toast.LENGTH_LONG).show();
					return;
				}
				// An existing item is the same object held in Koumokus, so these setters change
				// the list directly, and writeDataFile then saves the change.
				MainActivity.this.wkKoumoku.setKoumokuMei(inputKoumokuMei.toString().replaceAll("[\r\n]", ""));
				inputKoumokuMei = (SpannableStringBuilder)etKoumokuNaiyou.getText();
				MainActivity.this.wkKoumoku.setKoumokuNaiyou(inputKoumokuMei.toString().replaceAll("[\r\n]", ""));
				// A new item joins the end of the list only after it passes validation, so a
				// refused or abandoned new item never appears in Koumokus.
				if(newDataFlg) {
					Koumokus.add(MainActivity.this.wkKoumoku);
				}
				// The whole file is rewritten from Koumokus. If writing fails, a toast is shown,
				// but the in-memory change stays and the screen still returns to the edit list.
				writeDataFile();
				dspKoumokuHensyu();
			}
		});

		tl = new TableLayout(this);
		tl.setGravity(Gravity.CENTER);
		tr = new TableRow(this);
		tr.addView(btnRet);
		tr.addView(btnOk);
		tl.addView(tr);
		layout_2.addView(tl);

		TextView tv = new TextView(this);
		layout_2.addView(tv);

		// 項目名外枠と項目名、アレンジ枠を表示
		TextView tvKoumokuMei = new TextView(this);
		tvKoumokuMei.setText("項目名[※必須]");
		TextView tvKoumokuNaiyou = new TextView(this);
		tvKoumokuNaiyou.setText("項目内容[※任意]");

		etKoumokuMei = new EditText(this);
		etKoumokuMei.setMaxLines(1);
		etKoumokuMei.setInputType(InputType.TYPE_CLASS_TEXT);
		// A new Koumoku is shown with whatever its getters return before any setter has run.
		etKoumokuMei.setText(wkKoumoku2.getKoumokuMei());
		Button btnMeiClear = new Button(this);
		btnMeiClear.setText("消去");
		btnMeiClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				etKoumokuMei.setText("");
			}
		});

		Button btnNaiyouClear = new Button(this);
		btnNaiyouClear.setText("消去");
		btnNaiyouClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				etKoumokuNaiyou.setText("");
			}
		});

		etKoumokuNaiyou = new EditText(this);
		etKoumokuNaiyou.setLines(10);
		etKoumokuNaiyou.setGravity(Gravity.TOP);

		// エンターキーイベントの取得
		etKoumokuNaiyou.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter is swallowed on key-down so the content stays on one line. A newline would
				// split the record, because the file is read back one line at a time. Line breaks
				// that arrive without a key event are dropped on save.
				if((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {    // EnterキーかそうでないかはkeyCodeによって判定
					return true;
				} else {
					return false;
				}
			}
		});
		// The content box accepts several lines of input, but the key listener above and the strip
		// on save keep what is stored to one line.
		etKoumokuNaiyou.setText(wkKoumoku2.getKoumokuNaiyou());

		tv = new TextView(this);
		layout_2.addView(tv);
		tl = new TableLayout(this);
		tl.setGravity(Gravity.CENTER);
		tr = new TableRow(this);
		tr.addView(tvKoumokuMei);
		tr.addView(btnMeiClear);
		tl.addView(tr);
		layout_2.addView(tl);
		layout_2.addView(etKoumokuMei);

		tv = new TextView(this);
		layout_2.addView(tv);
		tv = new TextView(this);
		layout_2.addView(tv);
		tl = new TableLayout(this);
		tl.setGravity(Gravity.CENTER);
		tr = new TableRow(this);
		tr.addView(tvKoumokuNaiyou);
		tr.addView(btnNaiyouClear);
		tl.addView(tr);
		layout_2.addView(tl);
		layout_2.addView(etKoumokuNaiyou);

		// Back returns to the edit list without applying the typed text, so a new item is dropped
		// and an existing item keeps its old values.
		setContentView(layout_2);
	} // dspNaiyouHensyu()


	/** 新規ファイル名入力 */
	private void dspNewFile() {
		LinearLayout layout_2;
		layout_2 = new LinearLayout(this);
		layout_2.setOrientation(LinearLayout.VERTICAL);

		TableRow tr;
		TableLayout tl;

		TextView tvNewFileName;
		tvNewFileName = new TextView(this);
		tvNewFileName.setText("新規ファイル名");

		etNewFileName = new EditText(this);
		etNewFileName.setMaxLines(1);
		etNewFileName.setInputType(InputType.TYPE_CLASS_TEXT);

		Button btnMeiClear = new Button(this);
		btnMeiClear.setText("消去");
		btnMeiClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				etNewFileName.setText("");
			}
		});

		tl= new TableLayout(this);
		tl.setGravity(Gravity.CENTER);
		tr = new TableRow(this);
		tr.addView(tvNewFileName);
		tr.addView(btnMeiClear);
		tl.addView(tr);
		layout_2.addView(tl);

		layout_2.addView(etNewFileName);

		Button btnRet = new Button(this);
		btnRet.setText("戻　る");
		btnRet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dspFileIchiran();
			}
		});

		Button btnOk = new Button(this);
		btnOk.setText("生　成");
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 入力項目の読み取り
				SpannableStringBuilder inputFileName = (SpannableStringBuilder)etNewFileName.getText();
				// FileName is set before the existence check because getPath builds the path from
				// it. When the name is taken, FileName keeps the typed name even though the screen
				// stays open.
				FileName = inputFileName.toString();

				// An existing list of the same name is kept, not truncated.
				if(getPath().exists()) {
					Toast.makeText(acty, "同名のファイルが既に存在します", Toast.LENGTH_LONG).show();
					return;
				}

				// 空ファイル生成
				try {
					// An empty name gives a file named only ".csv".
					fos = new FileOutputStream(getPath(), false);
					// An empty file is written as UTF-8, matching the encoding that readDataFile
					// uses.
					osw = new OutputStreamWriter(fos,"UTF-8");
					PrintWriter writer = new PrintWriter(osw);
					writer.append("");

					writer.close();
					osw.close();
					fos.close();
				} catch(Exception e) {
					e.printStackTrace();
					// This closes the pw field left over from an earlier write, not the local
					// writer opened above.
					if(pw != null) {
						pw.close();
					}
					if(osw != null) {
						try {
							osw.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
					if(fos != null) {
						try {
							fos.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
					Toast.makeText(acty, "ファイル生成に失敗しました。\nスマホの「設定」から「アプリの権限」を選択し、当アプリの「ストレージ」をＯＮにしてください。",
							Toast.LENGTH_LONG).show();
					dspFileIchiran();
					return;
				}

				// The new file is appended to allCsvFiles without rescanning, so it shows in the
				// file list the next time that screen is drawn.
				allCsvFiles.add(getPath());
				curFile = getPath();

				// The new list starts with only the header placeholder, so the edit screen shows
				// just the header with its add and back buttons.
				Koumokus = new ArrayList<Koumoku>();
				Koumokus.add(null);
				dspKoumokuHensyu();

			}
		});

		tl = new TableLayout(this);
		tl.setGravity(Gravity.CENTER);
		tr = new TableRow(this);
		tr.addView(btnRet);
		tr.addView(btnOk);
		tl.addView(tr);
		layout_2.addView(tl);

		setContentView(layout_2);
	} // dspNewFile()


	/** 項目編集画面 */
	private void dspKoumokuHensyu() {
		layout_2 = new LinearLayout(this);
		layout_2.setOrientation(LinearLayout.VERTICAL);
		layout_2.setGravity(Gravity.TOP);

		// Same row layout rule as the read-only list: row 0 is the header, and rows 1 and up are
		// items with move, delete and edit controls.
		KoumokuHensyuArrayAdapter adapter = new KoumokuHensyuArrayAdapter(this, R.layout.listview2);
		for(int i = 0;i < Koumokus.size();i++) {
			adapter.add(Koumokus.get(i));
		}

		ListView myListView = new ListView(this);
		myListView.setAdapter(adapter);

		layout_2.addView(myListView);

		setContentView(layout_2);
	} // dspKoumokuHensyu()


	/** 内容表示
	 * @param wkData 表示する項目
	 */
	private void dspNaiyou(Koumoku wkData) {
		LinearLayout layout_2;
		layout_2 = new LinearLayout(this);
		layout_2.setOrientation(LinearLayout.VERTICAL);

		TextView tv = new TextView(this);
		layout_2.addView(tv);

		final TextView tv2 = new TextView(this);
		tv2.setTextSize(24);
		tv2.setText(wkData.getKoumokuMei());
		tv2.setBackgroundColor(Color.WHITE);

		// A check value of 1 marks a ticked item and shows its name in red; any other value shows
		// it in black.
		if(wkData.getCheck() == 1) {
			tv2.setTextColor(Color.RED);
		} else {
			tv2.setTextColor(Color.BLACK);
		}

		layout_2.addView(tv2);

		tv = new TextView(this);
		layout_2.addView(tv);
		tv = new TextView(this);
		layout_2.addView(tv);

		TextView tv3 = new TextView(this);
		tv3.setText(wkData.getKoumokuNaiyou());
		tv3.setBackgroundColor(Color.DKGRAY);
		tv3.setTextColor(Color.WHITE);
		tv3.setTextSize(16);

		layout_2.addView(tv3);

		tv = new TextView(this);
		layout_2.addView(tv);
		tv = new TextView(this);
		layout_2.addView(tv);

		Button btnRet;
		btnRet = new Button(this);
		btnRet.setText("戻　る");
		btnRet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Returns to the read-only list, which is rebuilt from Koumokus so any check
				// changes appear.
				dspKoumokuIchiran();
			}
		});

		layout_2.addView(btnRet);

		setContentView(layout_2);
	} // dspNaiyou()


	/** データファイル書き出し */
	private void writeDataFile() {
		try {
			// 半角カンマ入力されていないかチェック
			for(int i = 1;i < Koumokus.size();i++) {
				// The comma check covers every item before the file is opened, so a comma anywhere
				// leaves the old file untouched and the write is skipped.
				Koumoku koumoku = Koumokus.get(i);
				if(koumoku.getKoumokuMei() != null) {
					if(koumoku.getKoumokuMei().indexOf(",") != -1) {
						// A plain Exception jumps to the shared catch block, which shows the comma
						// and permission message when isExists is true.
						throw new Exception();
					}
				}

				if(koumoku.getKoumokuNaiyou() != null) {
					if(koumoku.getKoumokuNaiyou().indexOf(",") != -1) {
						throw new Exception();
					}
				}
			}

			// Append mode is off, so each call truncates the file and writes the full list again.
			fos = new FileOutputStream(curFile, false);
			osw = new OutputStreamWriter(fos,"UTF-8");
			pw = new PrintWriter(osw);

			Koumoku wkKoumoku = null;
			for(int i = 1;i < Koumokus.size();i++) {
				wkKoumoku = Koumokus.get(i);
				// Each row is check, name, content and a trailing comma. For example, check 1,
				// name "タン：舌" and empty content give "1,タン：舌,,", and readDataFile splits that back
				// into two fields.
				pw.append(wkKoumoku.getCheck() + "," + wkKoumoku.getKoumokuMei() + "," +
						wkKoumoku.getKoumokuNaiyou() + "," + "\n");
			}

			pw.close();
			osw.close();
			fos.close();

		} catch(Exception e) {
			e.printStackTrace();
			if(pw != null) {
				pw.close();
			}

			if(osw != null) {
				try {
					osw.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}

			if(fos != null) {
				try {
					fos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}

			// isExists was set in onCreate from whether the seed file already existed. If it did
			// not exist and the first write fails, the message asks the user to grant storage and
			// reinstall.
			if(isExists) {
				Toast.makeText(acty, "ファイル書き込みに失敗しました。(半角カンマ(,)が入っていないか確認してください)\n" +
								"また、スマホの「設定」から「アプリの権限」を選択し、当アプリの「ストレージ」をＯＮにしてください。",
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(acty, "スマホの「設定」から「アプリの権限」を選択し、当アプリの「ストレージ」をＯＮにした後、再度インストール" +
						"し直してください。", Toast.LENGTH_LONG).show();
			}
		}
	} // writeDataFile()


	/** データファイル読み込み
	 * @param pos allCsvFiles内の読み込むファイルの位置
	 */
	private void readDataFile(int pos) {
		try {
			// pos indexes allCsvFiles, which is also the file list row position, so it is always 1
			// or more when it comes from a row click.
			fis = new FileInputStream(allCsvFiles.get(pos));
			isr = new InputStreamReader(fis,"UTF-8");
			br = new BufferedReader(isr);

			// 1行ずつ読み込み項目リスト作成
			ArrayList<Koumoku> tmpAllLines = new ArrayList<Koumoku>();
			// The placeholder is added first so the loaded list keeps the header at index 0 that
			// every adapter and writeDataFile expect.
			tmpAllLines.add(null);

			String wkLine = "";
			String[] wkData = null;
			while((wkLine = br.readLine()) != null) {
				// String.split drops trailing empty strings. "0,name,text," gives 3 fields,
				// "0,name,," gives 2, and "0,,," gives only 1, which falls to the else branch
				// below.
				wkData = wkLine.split(",");

				// Three fields means check, name and content. A two-field row leaves content
				// unset.
				if(wkData.length == 3) {

					Koumoku koumoku = new Koumoku();
					koumoku.setCheck(Integer.parseInt(wkData[0]));
					koumoku.setKoumokuMei(wkData[1]);
					koumoku.setKoumokuNaiyou(wkData[2]);
					tmpAllLines.add(koumoku);
				} else if(wkData.length == 2) {

					Koumoku koumoku = new Koumoku();
					koumoku.setCheck(Integer.parseInt(wkData[0]));
					koumoku.setKoumokuMei(wkData[1]);
					tmpAllLines.add(koumoku);
				} else {
					// Any other field count (1, or 4 and more) aborts the whole load. A
					// non-numeric check field makes parseInt throw and also lands in the catch.
					throw new Exception();
				}
			}

			// Koumokus is replaced only after every line has parsed, so a bad line never leaves
			// half a list loaded.
			Koumokus = tmpAllLines;
			br.close();
			isr.close();
			fis.close();
		} catch(Exception e) {
			Toast.makeText(acty, "ファイル読み込みに失敗しました。\nスマホの「設定」から「アプリの権限」を選択し、当アプリの「ストレージ」をＯＮにしてください。",
					Toast.LENGTH_LONG).show();
			// On failure Koumokus is set to null. The file list's click handler checks for null
			// and stays on the file list instead of opening the item screen.
			Koumokus = null;

			e.printStackTrace();
			if(br != null) {
				try {
					br.close();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}

			if(isr != null) {
				try {
					isr.close();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}

			if(fis != null) {
				try {
					fis.close();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
	} // readDataFile()


	/**
	 * ファイルパスを取得
	 * @return カレントデータファイルのパス
	 */
	private File getPath() {
		// AnyListフォルダを生成しパスを返す
		File path;

		// メモリープライベート領域にDIRECTORYを作る場合
		path = new File(getExternalFilesDir(null).getPath() + "/AnyList");
		// mkdir creates only the last level, which is enough because getExternalFilesDir(null)
		// already names an existing app folder.
		if(!path.exists()) {
			path.mkdir();
		}

		// The path is built from the current FileName plus ".csv". An empty FileName gives a file
		// named just ".csv".
		path = new File(getExternalFilesDir(null).getPath() + "/AnyList/" + FileName + ".csv");
		return path;
	} // getPath()


	/** 項目も内容も削除ダイアログ表示 */
	private void dspDialogDelData(final int pos) {
		// The row index goes through delPos because the anonymous listener below copies it into
		// its own field when the listener is created.
		delPos = pos;

		// ダイアログ表示
		AlertDialog.Builder ad = new AlertDialog.Builder(MainActivity.this);
		ad.setTitle("削除確認");

		ad.setMessage("削除します。\nよろしいですか？");

		// OKが押された場合の処理
		ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			private int pos = delPos;

			@Override
			public void onClick(DialogInterface arg0, int which) {
				// remove(int) removes by index. Indexes 1 and up are items, so the null
				// placeholder at index 0 is never removed this way.
				Koumokus.remove(pos);
				writeDataFile();
				dspKoumokuHensyu();
			}
		});

		// NGが押された場合の処理
		ad.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {

			// cancelが押された時の記述
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		ad.show();
	} // dspDialogDelData()


	/** CSVファイル削除ダイアログ表示 */
	private void dspDialogDelFile(final int pos) {
		delPos = pos;

		// ダイアログ表示
		AlertDialog.Builder ad = new AlertDialog.Builder(MainActivity.this);
		ad.setTitle("削除確認");

		ad.setMessage("削除します。\nよろしいですか？");

		// OKが押された場合の処理
		ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			// Each dialog's listener captures its own copy of the index, so a later call that
			// changes delPos does not affect an open dialog.
			private int pos = delPos;

			@Override
			public void onClick(DialogInterface arg0, int which) {
				// The entry leaves the list before the file is deleted, and the file list is
				// redrawn from allCsvFiles.
				File fl = allCsvFiles.remove(pos);
				fl.delete();
				dspFileIchiran();
			}
		});

		// NGが押された場合の処理
		ad.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {

			// cancelが押された時の記述
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		ad.show();
	} // dspDialogDelFile()


	/** メニュー作成 */
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item ids 1 and 2 are the cases that onOptionsItemSelected handles.
		menu.add(Menu.NONE, 1, Menu.NONE, "プライバシーポリシー");
		menu.add(Menu.NONE, 2, Menu.NONE, "Sample Soft Home Page");
		return true;
	}

	/**
	 * Returning true lets the menu be shown each time it is opened.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// Both items replace the whole content view with the WebView layout, and the list screens
		// are built again only by their own methods.
		switch (item.getItemId()) {
			case 1:
				// プライバシーポリシーを表示
				setContentView(R.layout.main);
				WebView wv = (WebView)findViewById(R.id.webview);
				wv.loadUrl("https://samplesoft.example/privacy_policy.html");

				break;

			case 2:
				// Webページを表示
				setContentView(R.layout.main);
				WebView wv2 = (WebView)findViewById(R.id.webview);
				// JavaScript is turned on only for the home page view; the privacy policy view
				// keeps the WebView default.
				wv2.getSettings().setJavaScriptEnabled(true);
				wv2.loadUrl("https://samplesoft.example/home/");

				break;

			default:
				break;
		}
		return true;
	}


/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////


	/** 項目一覧アダプタークラス */
	private class KoumokuIchiranArrayAdapter extends ArrayAdapter<Koumoku> {
		private LayoutInflater inflater;
		private int layout;

		/**
		 * Holds the row position only while getView builds a row's listeners. Each listener's
		 * field initializer copies it, so each listener keeps the position it was created for.
		 */
		private int selKoumokuNum = 0;

		// KoumokuIchiranArrayAdapter(): コンストラクタ
		public KoumokuIchiranArrayAdapter(Context context, int layout) {
			super(context, layout);
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			this.layout = layout;
		}

		/**
		 * Rows are recycled through convertView, so each branch sets the enabled state and
		 * visibility of every control it uses rather than relying on the inflated defaults.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view;
			if(convertView != null) {
				view = convertView;
			} else {
				view = inflater.inflate(layout, null);
			}

			final TextView tv = (TextView)view.findViewById(R.id.TextView01);
			final Button btnEdt = (Button)view.findViewById(R.id.btnEdt);
			final Button btnRet = (Button)view.findViewById(R.id.btnRet);
			final CheckBox cb = (CheckBox)view.findViewById(R.id.checkbox);

			// Position 0 holds the null placeholder from Koumokus, so it is drawn as the header
			// with the file name, an edit button and a back button, and the check box is hidden.
			if(position == 0) {
				tv.setText(FileName + "[閲覧]");
				tv.setBackgroundColor(Color.BLACK);
				tv.setTextColor(Color.YELLOW);
				tv.setGravity(Gravity.CENTER);

				btnEdt.setText("編集");
				btnEdt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dspKoumokuHensyu();
					}
				});

				btnRet.setText("戻る");
				btnRet.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dspFileIchiran();
					}
				});

				cb.setEnabled(false);
				cb.setVisibility(View.INVISIBLE);

				btnEdt.setEnabled(true);
				btnEdt.setVisibility(View.VISIBLE);
				btnRet.setEnabled(true);
				btnRet.setVisibility(View.VISIBLE);
			} else {
				selKoumokuNum = position;

				tv.setText(Koumokus.get(position).getKoumokuMei());
				tv.setBackgroundColor(Color.BLACK);
				tv.setTextColor(Color.WHITE);
				tv.setGravity(Gravity.LEFT);

				// 項目名クリック
				tv.setOnClickListener(new View.OnClickListener() {
					// Copied from selKoumokuNum when this listener is created, which pins the item
					// this row was built for.
					private int pos = selKoumokuNum;

					@Override
					public void onClick(View arg0) {
						// Items with null or empty content do nothing when tapped, so only items
						// that have content open the detail view.
						if(Koumokus.get(pos).getKoumokuNaiyou() == null || "".equals(Koumokus.get(pos).getKoumokuNaiyou())) {
							return;
						}
						dspNaiyou(Koumokus.get(pos));
					}
				});

				allTVs.add(tv);

				if(Koumokus.get(position).getCheck() == 1) {
					cb.setChecked(true);
				} else {
					cb.setChecked(false);
				}
				cb.setEnabled(true);
				cb.setVisibility(View.VISIBLE);
				// Toggling a box updates the item's check value and rewrites the file at once, so
				// there is no separate save step on this screen.
				cb.setOnClickListener(new View.OnClickListener() {

					private int pos = selKoumokuNum;

					@Override
					public void onClick(View arg0) {
						CheckBox chk = (CheckBox)arg0;
						if(chk.isChecked()) {
							Koumokus.get(pos).setCheck(1);
						} else {
							Koumokus.get(pos).setCheck(0);
						}
						writeDataFile();
					}
				});

				// The header buttons live in every row layout, so item rows disable and hide them.
				btnEdt.setEnabled(false);
				btnEdt.setVisibility(View.INVISIBLE);
				btnRet.setEnabled(false);
				btnRet.setVisibility(View.INVISIBLE);
			}
			return view;
		} // getView()

		// add(): 行を追加
		public void add(Koumoku item) {
			super.add(item);
		}
	} // KoumokuIchiranArrayAdapter


	/** ファイル一覧アダプタークラス */
	private class FileIchiranArrayAdapter extends ArrayAdapter<File> {
		private LayoutInflater inflater;
		private int layout;

		private int selFileNum = 0;

		// FileIchiranArrayAdapter(): コンストラクタ
		public FileIchiranArrayAdapter(Context context, int layout) {
			super(context, layout);
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			this.layout = layout;
		}

		/**
		 * Position 0 is the null placeholder from allCsvFiles and shows the title and the "new"
		 * button; positions 1 and up show a file name, a delete button and a tap target.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view;

			if(convertView != null) {
				view = convertView;
			} else {
				view = inflater.inflate(layout, null);
			}

			Button btnFileDel = (Button)view.findViewById(R.id.btnFileDel);
			TextView tvFileName = (TextView)view.findViewById(R.id.tvFileName);
			Button btnFileMake = (Button)view.findViewById(R.id.btnFileMake);
			Button btnRet = (Button)view.findViewById(R.id.btnRet);

			if(position == 0) {
				btnFileDel.setEnabled(false);
				btnFileDel.setVisibility(View.INVISIBLE);

				tvFileName.setText("《CSVファイル一覧》");
				tvFileName.setGravity(Gravity.CENTER);

				btnFileMake.setText("新規");
				btnFileMake.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dspNewFile();
					}
				});

				btnRet.setEnabled(false);
				btnRet.setVisibility(View.INVISIBLE);
			} else {
				// Captured into each listener's own field below, the same way as in the item list
				// adapter.
				selFileNum = position;

				btnFileDel.setText("削除");
				btnFileDel.setOnClickListener(new View.OnClickListener() {
					private int pos = selFileNum;

					@Override
					public void onClick(View arg0) {
						dspDialogDelFile(pos);
					}
				});

				tvFileName.setGravity(Gravity.LEFT);
				// allCsvFiles.get(position) matches the row, since the adapter was filled from
				// allCsvFiles in the same order.
				tvFileName.setText("  " + allCsvFiles.get(position).getName());
				tvFileName.setTextSize(16f);
				tvFileName.setOnClickListener(new View.OnClickListener() {
					private int pos = selFileNum;

					@Override
					public void onClick(View arg0) {
						// データファイル名確定（拡張子はcsv、CSV、ドット無しのいずれも外す）
						FileName = allCsvFiles.get(pos).getName().replaceFirst("(?i)\\.?csv$", "");
						// curFile is set before reading, so later writes from the item screens go
						// back to this same file. For example, "list.CSV" gives FileName "list"
						// and "listcsv" also gives "list".
						curFile = allCsvFiles.get(pos);

						 // ファイル読み込み
						readDataFile(pos);

						// readDataFile leaves Koumokus null when loading fails, and then the file
						// list stays on screen.
						if(Koumokus != null) {
							// 項目一覧表示
							dspKoumokuIchiran();
						}
					}
				});


				btnFileMake.setEnabled(false);
				btnFileMake.setVisibility(View.INVISIBLE);
				btnRet.setEnabled(false);
				btnRet.setVisibility(View.INVISIBLE);
			}
			return view;
		} // getView()

		// add(): 行を追加
		public void add(File item) {
			super.add(item);
		}
	} // FileIchiranArrayAdapter


	/** 項目編集アダプタークラス */
	private class KoumokuHensyuArrayAdapter extends ArrayAdapter<Koumoku> {
		private LayoutInflater inflater;
		private int layout;

		/**
		 * Holds the row position while the listeners are created. The move, delete and edit
		 * listeners each copy it into their own pos field.
		 */
		private int selKoumokuNum = 0;

		// KoumokuHensyuArrayAdapter(): コンストラクタ
		public KoumokuHensyuArrayAdapter(Context context, int layout) {
			super(context, layout);
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			this.layout = layout;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			View view;
			if(convertView != null) {
				view = convertView;
			} else {
				view = inflater.inflate(layout, null);
			}

			Button btnUp = (Button)view.findViewById(R.id.btnUp);
			Button btnDwn = (Button)view.findViewById(R.id.btnDwn);
			TextView tvBr = (TextView)view.findViewById(R.id.tvBr);
			Button btnDel = (Button)view.findViewById(R.id.btnDel);

			TextView tv = (TextView)view.findViewById(R.id.tvKoumoku);

			Button btnAdd = (Button)view.findViewById(R.id.btnAdd);
			Button btnRet = (Button)view.findViewById(R.id.btnRet);

			// Position 0 is the header. It hides the move and delete controls and shows add and
			// back, with the file name above an edit marker.
			if(position == 0) {
				btnUp.setEnabled(false);
				btnUp.setVisibility(View.INVISIBLE);
				btnDwn.setEnabled(false);
				btnDwn.setVisibility(View.INVISIBLE);
				tvBr.setEnabled(false);
				tvBr.setVisibility(View.INVISIBLE);
				btnDel.setEnabled(false);
				btnDel.setVisibility(View.INVISIBLE);

				tv.setText(FileName + "\n[編集]");
				tv.setTextColor(Color.RED);
				tv.setGravity(Gravity.CENTER);

				btnAdd.setText("追加");
				btnAdd.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A null item tells dspNaiyouHensyu to create a new item and append it to
						// the list on save.
						dspNaiyouHensyu(null);
					}
				});

				btnRet.setText("戻る");
				btnRet.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dspKoumokuIchiran();
					}
				});

				btnAdd.setEnabled(true);
				btnAdd.setVisibility(View.VISIBLE);
				btnRet.setEnabled(true);
				btnRet.setVisibility(View.VISIBLE);
			} else {
				selKoumokuNum = position;

				btnUp.setEnabled(true);
				btnUp.setVisibility(View.VISIBLE);
				btnDwn.setEnabled(true);
				btnDwn.setVisibility(View.VISIBLE);
				tvBr.setEnabled(true);
				tvBr.setVisibility(View.VISIBLE);
				btnDel.setEnabled(true);
				btnDel.setVisibility(View.VISIBLE);

				btnUp.setText("↑");
				btnUp.setOnClickListener(new View.OnClickListener() {
					private int pos = selKoumokuNum;

					@Override
					public void onClick(View v) {
						// Moves the item up by taking out the one above and reinserting it at pos.
						// In [null, A, B, C] with pos 2, A is removed and inserted at 2, giving
						// [null, B, A, C]. pos 1 is already the first item, so it is ignored.
						if(pos > 1) {
							Koumoku temp = Koumokus.remove(pos - 1);
							Koumokus.add(pos, temp);
							writeDataFile();
							dspKoumokuHensyu();
						}
					}
				});

				btnDwn.setText("↓");
				btnDwn.setOnClickListener(new View.OnClickListener() {
					private int pos = selKoumokuNum;

					@Override
					public void onClick(View v) {
						// Moves the item down by removing it and inserting it one place later. In
						// [null, A, B, C] with pos 2, B goes to index 3, giving [null, A, C, B].
						// The last item (pos equal to size - 1) is ignored.
						if(pos < Koumokus.size() - 1) {
							Koumoku temp = Koumokus.remove(pos);
							Koumokus.add(pos + 1, temp);
							writeDataFile();
							dspKoumokuHensyu();
						}
					}
				});

				btnDel.setText("削除");
				btnDel.setOnClickListener(new View.OnClickListener() {
					private int pos = selKoumokuNum;

					@Override
					public void onClick(View v) {
						// Deletion waits for the confirmation dialog; that dialog removes the
						// item, rewrites the file and redraws this screen.
						dspDialogDelData(pos);
					}
				});

				// 項目名クリック
				tv.setTextColor(Color.WHITE);
				tv.setGravity(Gravity.LEFT);

				tv.setText("  " + Koumokus.get(position).getKoumokuMei());
				tv.setTextSize(16f);
				tv.setOnClickListener(new View.OnClickListener() {
					private int pos = selKoumokuNum;
					@Override
					public void onClick(View v) {
						// The same object as the one in Koumokus is passed, so saving in the
						// editor changes this entry in place.
						dspNaiyouHensyu(Koumokus.get(pos));
					}
				});

				// Add and back belong to the header only, so item rows disable and hide them,
				// because recycled views may still show them.
				btnAdd.setEnabled(false);
				btnAdd.setVisibility(View.INVISIBLE);
				btnRet.setEnabled(false);
				btnRet.setVisibility(View.INVISIBLE);
			}
			return view;
		} // getView()

		// add(): 行を追加
		public void add(Koumoku item) {
			super.add(item);
		}
	} // KoumokuHensyuArrayAdapter


}

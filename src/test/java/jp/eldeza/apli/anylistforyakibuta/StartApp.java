/*
 * Launches the app the way a launcher would, inside Robolectric, and prints each row of the first
 * list screen as one line of visible text. texts is shared with the tests so that they read rows
 * the same way.
 */
package jp.eldeza.apli.anylistforyakibuta;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 *   起動用：Robolectricをホストとして、ランチャーのインテントでアプリを起動し最初の画面を1行ずつ表示する
 *   (mvn -q test -Dtest=StartApp)
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The activity class is resolved from the launch intent, so it follows whichever activity
		// the manifest declares.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();

		// Assumes the first screen's root is a ListView; any other root fails the cast.
		ListView list = (ListView)((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
		for(int i = 0;i < list.getAdapter().getCount();i++) {
			StringBuilder row = new StringBuilder();
			texts(list.getAdapter().getView(i, null, list), row);
			System.out.println(row.toString().trim());
		}
	}

	/** 見えている文字を集める */
	static void texts(View view, StringBuilder row) {
		// Invisible or gone views are skipped together with all their children.
		if(view.getVisibility() != View.VISIBLE) {
			return;
		}
		if(view instanceof TextView) {
			String text = ((TextView)view).getText().toString().trim();
			// Each non-empty text is trimmed and followed by two spaces, while empty texts add
			// nothing. So "削除" and "  t.csv" give "削除  t.csv  ", and callers trim the end.
			row.append(text).append(text.isEmpty() ? "" : "  ");
		} else if(view instanceof ViewGroup) {
			for(int i = 0;i < ((ViewGroup)view).getChildCount();i++) {
				texts(((ViewGroup)view).getChildAt(i), row);
			}
		}
	}
}

package com.velverel.poranka;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;

import java.util.ArrayList;
import java.util.List;

import appstore.AppStore;
import filehost.FileHost;

/** Starts the app as a user would: the file host stand-in up, then Main's first start. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * Set by startMain, which must run before the helpers that use main.
	 */
	protected Main main;

	@Before
	public void startHost() throws Exception {
		FileHost.start();
		// These are static and outlive a test, so every test starts unpaid and with home off.
		AppStore.setPaid(false);
		Main.home = false;
	}

	protected Main startMain() throws Exception {
		main = Robolectric.buildActivity(Main.class).setup().get();
		finishWork(main);
		return main;
	}

	/** Opens the calculator of this object as Main does, with the list's text as its title. */
	protected Skaiciuoklis calculator(int idto, String title) {
		SARASAS sarasas = new SARASAS();
		sarasas.setIdto(idto);
		sarasas.setTekstas(title);
		return Robolectric.buildActivity(Skaiciuoklis.class,
				new Intent(main, Skaiciuoklis.class).putExtra("text", sarasas)).setup().get();
	}

	/** Waits for Startdownload_UPDATE's worker (it frees the orientation last), then runs its posts. */
	protected static void finishWork(Activity activity) throws Exception {
		// At most 1000 waits of 20 ms, about 20 s. After that the test goes on even if the worker
		// has not finished.
		for (int i = 0; i < 1000 && activity.getRequestedOrientation()
				!= ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR; i++) {
			Thread.sleep(20);
		}
		// Runs what the worker posted to the main thread.
		shadowOf(getMainLooper()).idle();
	}

	protected void menu(int item) {
		main.findViewById(R.id.scrMenu).performClick();
		ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
		shadowOf(getMainLooper()).idle();
	}

	/** Taps the row with this text, as a user would. */
	protected static void tap(Activity activity, String text) {
		ListView list = (ListView) activity.findViewById(R.id.list);
		// text must be a shown row, or indexOf gives -1.
		list.performItemClick(null, rows(activity).indexOf(text), 0);
	}

	protected static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(getMainLooper()).idle();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected Intent nextActivity() {
		return shadowOf(main).getNextStartedActivity();
	}

	/** The first column of the first row the query gives, from the app's database. */
	protected String query(String sql) {
		// A separate read-only connection for each query. The result is null when the query gives
		// no row.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(main.getDatabasePath("allformulas.db").getPath(),
				null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor cursor = db.rawQuery(sql, null)) {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			db.close();
		}
	}

	/** Runs the job while the file host lacks this file or folder of stubs/files. */
	protected static void hidden(String path, Job job) throws Exception {
		// The file is renamed rather than deleted, and the finally renames it back, so a failing
		// job leaves the host as it was.
		File file = new File(FileHost.FILES, path), away = new File(file.getPath() + ".hidden");
		file.renameTo(away);
		try {
			job.run();
		} finally {
			away.renameTo(file);
		}
	}

	protected interface Job {
		void run() throws Exception;
	}

	protected static List<String> rows(Activity activity) {
		ListView list = (ListView) activity.findViewById(R.id.list);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts.add(list.getAdapter().getItem(i).toString());
		}
		return texts;
	}
}

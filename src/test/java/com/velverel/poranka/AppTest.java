package com.velverel.poranka;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.widget.ListView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import appstore.AppStore;
import filehost.FileHost;

/** Starts the app as a user would: the file host stand-in up, then Main's first start. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected Main main;

	@Before
	public void startHost() throws Exception {
		FileHost.start();
		AppStore.setPaid(false);
		Main.home = false;
	}

	protected Main startMain() throws Exception {
		main = Robolectric.buildActivity(Main.class).setup().get();
		finishWork(main);
		return main;
	}

	/** Waits for Startdownload_UPDATE's worker (it frees the orientation last), then runs its posts. */
	protected static void finishWork(Activity activity) throws Exception {
		for (int i = 0; i < 1000 && activity.getRequestedOrientation()
				!= ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR; i++) {
			Thread.sleep(20);
		}
		shadowOf(getMainLooper()).idle();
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

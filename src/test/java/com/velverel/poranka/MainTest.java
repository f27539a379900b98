/*
 * Tests of the main screen through its buttons, menu and dialogs. Each test starts Main, which
 * downloads the main set, then acts as a user. It checks the rows shown, the activities started,
 * the preferences saved and the database. Background work is waited on with finishWork, and hidden
 * makes a host file unavailable for the length of one action.
 */
package com.velverel.poranka;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import appstore.AppStore;

/** What the main screen does, from its buttons and menu. */
public class MainTest extends AppTest {

	/**
	 * The three lists the first start shows, in order; a restore must bring back the same.
	 */
	private static final java.util.List<String> HELD = Arrays.asList("Physics", "Body mass index", "About");

	@Test
	public void firstStartDownloadsTheMainSetAndShowsTheHeldLists() throws Exception {
		startMain();
		assertEquals(HELD, rows(main));
		assertEquals(1, Main.kalbos_id);
		// A zipdate0 above 0 shows that the download time of set 0 was saved.
		assertTrue(main.getSharedPreferences(Main.PREFER, 0).getLong("zipdate0", 0) > 0);
	}

	@Test
	public void firstStartTakesTheBackupHostWhenTheFirstFails() throws Exception {
		// With the first host's copy of the main set hidden, the start still ends with the same
		// rows.
		hidden("s/3p8lcqgdsa5169w", () -> startMain());
		assertEquals(HELD, rows(main));
	}

	@Test
	public void heldListsOpenByTheirType() throws Exception {
		startMain();
		// Physics is type 1 and opens FormulaList, Body mass index opens the calculator, and About
		// is a text file shown in Show_Text.
		tap(main, "Physics");
		Intent intent = nextActivity();
		assertEquals(FormulaList.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, ((SARASAS) intent.getSerializableExtra("textL")).getId2());
		tap(main, "Body mass index");
		intent = nextActivity();
		assertEquals(Skaiciuoklis.class.getName(), intent.getComponent().getClassName());
		assertEquals(2, ((SARASAS) intent.getSerializableExtra("text")).getIdto());
		tap(main, "About");
		assertTrue(ShadowDialog.getLatestDialog() instanceof Show_Text);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// its mail link sends a message
		WebView help = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webView1);
		// Calling the client's shouldOverrideUrlLoading directly acts as the tap; the started
		// chooser wraps a send intent carrying the address as EXTRA_EMAIL.
		shadowOf(help).getWebViewClient().shouldOverrideUrlLoading(help, "mailto:help@example.com");
		Intent send = nextActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", send.getType());
		assertEquals("help@example.com", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void addCopiesShortListsAndDownloadsLongOnes() throws Exception {
		startMain();
		// Add mode lists the lists not yet held. Currency exchange is added at once, while
		// Rectangle needs a download, so the test waits before checking its rows in object 5.
		main.findViewById(R.id.btnAdd).performClick();
		assertEquals(Arrays.asList("Currency exchange", "Rectangle", "Interest"), rows(main));
		tap(main, "Currency exchange");
		// After adding, the screen returns to the main list.
		assertEquals(main.getString(R.string.main_list), text(main, R.id.scrTitle));
		assertTrue(rows(main).contains("Currency exchange"));

		main.findViewById(R.id.btnAdd).performClick();
		tap(main, "Rectangle");
		finishWork(main);
		assertTrue(rows(main).contains("Rectangle"));
		assertEquals("Area", query("SELECT ReiksmesPavad FROM ObjTable WHERE Objektas=5 AND EilNur=3").split("##")[0]);
	}

	@Test
	public void addingAPaidListOpensThePaymentScreen() throws Exception {
		startMain();
		main.findViewById(R.id.btnAdd).performClick();
		// Interest is paid while ads are on, so a tap opens the payment screen instead of adding
		// it.
		tap(main, "Interest");
		assertEquals(Atsiskaitymai.class.getName(), nextActivity().getComponent().getClassName());
	}

	@Test
	public void aListTheHostLacksIsToldAndNotAdded() throws Exception {
		startMain();
		main.findViewById(R.id.btnAdd).performClick();
		// Hiding the list's folder on the host makes the download fail while the tap is handled.
		hidden("s/r5ectangle5path/fm5", () -> {
			tap(main, "Rectangle");
			finishWork(main);
		});
		assertFalse(rows(main).contains("Rectangle"));
		// the download failed: stage 0 of update_execute
		assertTrue(ShadowToast.getTextOfLatestToast().matches("Download failed +upd  DZ .*fm5.zip.* 0"));
	}

	@Test
	public void updateMarksNewerListsAndTakesTheUpdate() throws Exception {
		startMain();
		// Update compares list dates with the host and shows only lists with a newer file, marked
		// -1. Tapping one downloads it and sets its date to -2, after which list 1 holds row 13
		// and no row 12.
		main.findViewById(R.id.btnUpdate).performClick();
		finishWork(main);
		assertEquals(Arrays.asList("Physics", "Formulas"), rows(main));
		assertEquals(-1, adapter().getItem(0).getDate());
		assertEquals(-1, adapter().getItem(1).getDate());
		tap(main, "Physics");
		finishWork(main);
		assertEquals(-2, Main.curent_sarasas.getDate());
		assertEquals("Notes", query("SELECT tekstas FROM sarasas WHERE _id1=1 AND _id2=13").split("##")[0]);
		assertEquals(null, query("SELECT tekstas FROM sarasas WHERE _id1=1 AND _id2=12"));
	}

	@Test
	public void updateReadsTheSecondDateFileWhenTheFirstIsMissing() throws Exception {
		startMain();
		hidden("s/q8sdybulwfpv0pj/fmdate.csv", () -> {
			main.findViewById(R.id.btnUpdate).performClick();
			finishWork(main);
		});
		// fmdate2.csv dates only the Physics list
		assertEquals(-1, adapter().getItem(0).getDate());
		// The second list, which that file leaves out, keeps a positive date and is not marked.
		assertTrue(adapter().getItem(1).getDate() > 0);
	}

	private CustomListAdapter adapter() {
		return (CustomListAdapter) ((ListView) main.findViewById(R.id.list)).getAdapter();
	}

	@Test
	public void deleteAsksThenRemovesTheList() throws Exception {
		startMain();
		// Delete mode asks before removing; the positive button confirms.
		main.findViewById(R.id.btnDelete).performClick();
		tap(main, "About");
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("Physics", "Body mass index"), rows(main));
	}

	@Test
	public void restoreWithAdsOffReloadsTheLists() throws Exception {
		// With advertising_on false saved before the start, the settings item offers a restore
		// that brings back every held list, About included.
		RuntimeEnvironment.getApplication().getSharedPreferences(Main.PREFER, 0).edit()
				.putBoolean("advertising_on", false).commit();
		startMain();
		main.findViewById(R.id.btnDelete).performClick();
		tap(main, "About");
		answer(DialogInterface.BUTTON_POSITIVE);
		menu(R.id.action_settings);
		answer(DialogInterface.BUTTON_POSITIVE);
		finishWork(main);
		assertEquals(HELD, rows(main));
	}

	/** The menu's restore refused twice opens SignIn, where the user signs in. */
	private SignIn signIn(String user, String password) {
		// Two refusals, then a third pick of the settings item, bring up the SignIn fragment under
		// tag PSW; its verify button checks the typed user and password.
		for (int i = 0; i < 2; i++) {
			menu(R.id.action_settings);
			answer(DialogInterface.BUTTON_NEGATIVE);
		}
		menu(R.id.action_settings);
		SignIn signIn = (SignIn) main.getFragmentManager().findFragmentByTag("PSW");
		((EditText) signIn.getDialog().findViewById(R.id.username)).setText(user);
		((EditText) signIn.getDialog().findViewById(R.id.password)).setText(password);
		signIn.getDialog().findViewById(R.id.veryfy).performClick();
		return signIn;
	}

	@Test
	public void signInUserOneLoadsTheDraftList() throws Exception {
		startMain();
		// User 1 with the right password loads the Draft list in the background.
		signIn("1", "Azuolas");
		finishWork(main);
		assertTrue(rows(main).contains("Draft"));
	}

	@Test
	public void signInUserTwoSwitchesAdsOffAndFreesPaidLists() throws Exception {
		startMain();
		// User 2 switches ads off in memory and in the preferences, and sets load_date 0 on the
		// paid list row (_id1 -1, _id2 20).
		signIn("2", "Uosis");
		assertFalse(Main.advertising_on);
		assertFalse(main.getSharedPreferences(Main.PREFER, 0).getBoolean("advertising_on", true));
		assertEquals("0", query("SELECT load_date FROM sarasas WHERE _id1=-1 AND _id2=20"));
	}

	@Test
	public void signInRefusesAWrongPasswordOrUser() throws Exception {
		startMain();
		// A wrong password for user 1, or an unknown user 3, keeps the dialog open with leidimasNe
		// as its title and leaves the paid row's load_date at -5.
		SignIn signIn = signIn("1", "Uosis");
		assertEquals(main.getString(R.string.leidimasNe), ((TextView) signIn.getDialog().findViewById(R.id.title)).getText().toString());
		assertTrue(signIn.getDialog().isShowing());
		signIn = signIn("3", "Azuolas");
		assertEquals(main.getString(R.string.leidimasNe), ((TextView) signIn.getDialog().findViewById(R.id.title)).getText().toString());
		assertEquals("-5", query("SELECT load_date FROM sarasas WHERE _id1=-1 AND _id2=20"));
	}

	@Test
	public void languageIsSavedAndListTextsChange() throws Exception {
		startMain();
		menu(R.id.item3);
		// Item 1 is the second language, so kalbos_id becomes 2, is saved under id2, and the rows
		// switch to that language's texts.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(Arrays.asList("Fizika", "Kūno masės indeksas", "Apie"), rows(main));
		assertEquals(2, main.getSharedPreferences(Main.PREFER, 0).getInt("id2", 0));
	}

	@Test
	public void decimalPlacesAreSaved() throws Exception {
		startMain();
		menu(R.id.pokablio);
		// Item 0 of the decimal places list is saved under id3 as 2.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(2, main.getSharedPreferences(Main.PREFER, 0).getInt("id3", 0));
	}

	@Test
	public void feedbackShowsTheMessageAndSendsIt() throws Exception {
		startMain();
		menu(R.id.feedBack);
		// Feedback shows send_msg, which Send then passes as the mail text.
		assertEquals(main.getString(R.string.send_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		answer(DialogInterface.BUTTON_POSITIVE);
		Intent send = nextActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(main.getString(R.string.send_msg), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void currencyRatesUpdateTheRatiosOfGroup80() throws Exception {
		startMain();
		menu(R.id.currency);
		// The rate download runs off the main thread, so the loop idles the looper until an
		// Updated toast appears or about ten seconds (500 × 20 ms) pass.
		for (int i = 0; i < 500 && !ShadowToast.getTextOfLatestToast().startsWith("Updated"); i++) {
			Thread.sleep(20);
			shadowOf(getMainLooper()).idle();
		}
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("2008-12-11"));
		// Each rate becomes the Santikis of its unit in group 80.
		assertEquals(1.3303, Double.parseDouble(query("SELECT Santikis FROM VntTable WHERE VntGr=80 AND Vnt=1")), 0);
		assertEquals(122.34, Double.parseDouble(query("SELECT Santikis FROM VntTable WHERE VntGr=80 AND Vnt=3")), 0);
		// the last rate of a document longer than one read
		assertEquals(13.351, Double.parseDouble(query("SELECT Santikis FROM VntTable WHERE VntGr=80 AND Vnt=4")), 0);
	}

	@Test
	public void privacyPolicyOpensTheBrowserOrSaysThereIsNoInternet() throws Exception {
		startMain();
		menu(R.id.privacy_policy);
		// With a network the privacy item starts a browser view; with no active network nothing
		// starts and a no_Internet message is shown.
		Intent view = nextActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getDataString().endsWith("/privacy-policy/"));

		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		menu(R.id.privacy_policy);
		assertEquals(null, nextActivity());
		assertEquals(main.getString(R.string.download) + main.getString(R.string.no_Internet),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void nextCyclesTheHelpTextsFromTheThird() throws Exception {
		startMain();
		String[] help = main.getResources().getStringArray(R.array.helpMsg);
		// The help line starts at entry 1; each next press steps to 2, 3 and 4, then wraps back to
		// 2.
		assertEquals(help[1], text(main, R.id.textViewh));
		for (int i : new int[] {2, 3, 4, 2}) {
			main.findViewById(R.id.btnNext).performClick();
			assertEquals(help[i], text(main, R.id.textViewh));
		}
	}

	@Test
	public void removeAdsPaysOnlyWhenTheStoreSaysPaid() throws Exception {
		startMain();
		// The ads button opens the payment screen. A refused payment keeps ads on and shows
		// pay_not. A paid one closes the screen, saves ads off and lets Interest be added by
		// download.
		main.findViewById(R.id.btnAds).performClick();
		Intent intent = nextActivity();
		assertEquals(Atsiskaitymai.class.getName(), intent.getComponent().getClassName());
		Atsiskaitymai pay = Robolectric.buildActivity(Atsiskaitymai.class, intent).setup().get();
		pay.findViewById(R.id.btnBuy).performClick();
		assertEquals(main.getString(R.string.pay_not), text(pay, R.id.scrTitle));
		assertTrue(Main.advertising_on);

		AppStore.setPaid(true);
		pay.findViewById(R.id.btnBuy).performClick();
		assertTrue(pay.isFinishing());
		assertFalse(main.getSharedPreferences(Main.PREFER, 0).getBoolean("advertising_on", true));
		// the paid list is free now: adding it downloads it
		main.findViewById(R.id.btnAdd).performClick();
		tap(main, "Interest");
		finishWork(main);
		assertTrue(rows(main).contains("Interest"));
	}

	@Test
	public void backLeavesAddMode() throws Exception {
		startMain();
		main.findViewById(R.id.btnAdd).performClick();
		// Back in add mode returns to the held lists and shows the add button again, rather than
		// leaving the app.
		main.onBackPressed();
		assertEquals(main.getString(R.string.main_list), text(main, R.id.scrTitle));
		assertEquals(HELD, rows(main));
		assertEquals(View.VISIBLE, main.findViewById(R.id.btnAdd).getVisibility());
	}
}

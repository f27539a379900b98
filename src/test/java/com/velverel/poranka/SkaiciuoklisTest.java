/*
 * Robolectric tests that drive the calculator screen Skaiciuoklis: it is opened from the main list
 * or through calculator(list, title), values are typed into its rows, its buttons are clicked, and
 * the rows, colours, toasts, dialogs and database afterwards are checked. Rows and buttons are
 * found by resource name at run time. After each click the main looper is idled, so that posted
 * dialogs, toasts and fragments exist before the asserts. Some tests also read state that is kept
 * outside the screen: the static obj_tbl and Main's doError and home flags.
 */
package com.velverel.poranka;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TableLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/** What the calculator does, on the held BMI list and the currency and temperature objects. */
public class SkaiciuoklisTest extends AppTest {

	/**
	 * The activity under test; tests reassign it whenever the calculator is opened again.
	 */
	private Skaiciuoklis calc;

	private EditText field(int row) {
		// Row numbers start at 1 and map to the ids editText1, editText2 and so on, looked up by
		// name.
		return (EditText) calc.findViewById(calc.getResources().getIdentifier("editText" + row, "id", calc.getPackageName()));
	}

	private void click(String view) {
		calc.findViewById(calc.getResources().getIdentifier(view, "id", calc.getPackageName())).performClick();
		// Without idling, a dialog or toast posted by the click would not exist yet when the test
		// asserts.
		shadowOf(getMainLooper()).idle();
	}

	private void bmi() throws Exception {
		startMain();
		tap(main, "Body mass index");
		// nextActivity() is the intent Main started, so the calculator gets the same extras as it
		// does in the app.
		calc = Robolectric.buildActivity(Skaiciuoklis.class, nextActivity()).setup().get();
	}

	/** Types the values into rows 1, 2, ... and focuses the last one typed. */
	private void type(String... values) {
		for (int i = 0; i < values.length; i++) {
			field(i + 1).setText(values[i]);
			// Focusing each row in turn leaves the last typed row focused; calculate solves from
			// the focused row.
			field(i + 1).requestFocus();
		}
	}

	@Test
	public void loadsTheRowsOfItsObject() throws Exception {
		bmi();
		assertEquals("Body mass index", text(calc, R.id.scrTitle));
		assertEquals(8, ((TableLayout) calc.findViewById(R.id.TableLayout1)).getChildCount());
		assertEquals("Mass", text(calc, R.id.formView1));
		assertEquals("kg", text(calc, R.id.button1));
		assertEquals("*", text(calc, R.id.textView1));
		assertEquals("Male", field(6).getText().toString());
		// The decimal-places button starts at four places;
		// decimalPlacesFromTheCalculatorRoundAgain changes it.
		assertEquals("0.0000", text(calc, R.id.scrMenu));

		calc = calculator(11, "Temperature");
		assertEquals(2, ((TableLayout) calc.findViewById(R.id.TableLayout1)).getChildCount());
		// row 2 solves row 1, "Te"
		assertEquals("Te", text(calc, R.id.textView2));
	}

	@Test
	public void calculateWorksOutTheRowsAndChecks() throws Exception {
		bmi();
		// Mass 80 and height 2 give 80 / 2² = 20, which passes its check, so row 5 stays black.
		type("80", "2");
		click("button9");
		assertEquals("20", field(3).getText().toString());
		assertEquals("Normal", field(4).getText().toString());
		assertEquals("20", field(5).getText().toString());
		assertEquals(Color.BLACK, field(5).getCurrentTextColor());

		type("180", "2");
		// Robolectric tracks its own current focus, so it is set to the row that receives Enter,
		// which then calculates like the button.
		shadowOf(calc).setCurrentFocus(field(2)); // Robolectric keeps its own
		field(2).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		// 180 / 2² = 45 falls out of its bound, so the check row shows "45<4…" and " !" in red.
		assertEquals("45", field(3).getText().toString());
		assertEquals("Obese", field(4).getText().toString());
		assertTrue(field(5).getText().toString().matches("45<4.* !"));
		assertEquals(Color.RED, field(5).getCurrentTextColor());
	}

	@Test
	public void theFocusedRowSolvesItsTargetRow() throws Exception {
		startMain();
		calc = calculator(11, "Temperature");
		// 212 in row 2 gives 100 in row 1, since (212 − 32) × 5 / 9 = 100; the solved row is
		// marked red.
		field(2).setText("212");
		field(2).requestFocus();
		click("button9");
		assertEquals("100", field(1).getText().toString());
		assertEquals(Color.RED, field(1).getCurrentTextColor());
	}

	@Test
	public void evaluatorErrorsAreToldAndGiveMinusOne() throws Exception {
		bmi();
		// A height of 0 makes the formula divide by zero; the error is shown in a toast and -1 is
		// written.
		type("80", "0");
		click("button9");
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Division by zero"));
		assertEquals("-1", field(3).getText().toString());

		// An unknown name in a formula also gives -1, and it opens the "ErrorSK" fragment; doError
		// holds the formula with R1 replaced by row 1's 80.0.
		assertEquals("-1", calc.calc_Row_String("R1+nothing", Skaiciuoklis.obj_tbl.get(0)));
		shadowOf(getMainLooper()).idle();
		assertTrue(calc.getFragmentManager().findFragmentByTag("ErrorSK") instanceof Error_MSG);
		assertTrue(Main.doError.startsWith("MA 80.0+nothing 2 1 "));
	}

	@Test
	public void anEmptyOrMalformedValueIsNotTaken() throws Exception {
		bmi();
		// An empty required row gets the butini hint instead of a value.
		type("", "2");
		click("button9");
		assertEquals(calc.getString(R.string.butini), field(1).getHint().toString());
		String result = field(3).getText().toString();
		// "." and "1.2.3" do not parse, so row 3 keeps the result it had before.
		for (String typed : new String[] {".", "1.2.3"}) {
			type(typed, "2");
			click("button9");
			assertEquals(result, field(3).getText().toString());
		}
	}

	@Test
	public void savedValuesComeBackWhenTheListIsOpenedAgain() throws Exception {
		bmi();
		type("80", "2");
		// button10 saves the rows; reopening list 2 brings back both the typed 80 and the computed
		// 20.
		click("button10");
		assertEquals(calc.getString(R.string.t_saved), text(calc, R.id.scrTitle));
		calc = calculator(2, "Body mass index");
		assertEquals("80", field(1).getText().toString());
		assertEquals("20", field(3).getText().toString());
	}

	@Test
	public void clearEmptiesTheValueRowsOnly() throws Exception {
		startMain();
		calc = calculator(4, "Currency exchange");
		type("10");
		// button11 empties the value row 1, while row 2 keeps its ratio of 1.1.
		click("button11");
		assertEquals("", field(1).getText().toString());
		assertEquals("1.1", field(2).getText().toString());
	}

	@Test
	public void theUnitButtonShowsTheValueInTheUnitPicked() throws Exception {
		bmi();
		type("80", "2");
		click("button9");
		click("button1");
		AlertDialog units = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("lb", units.getListView().getAdapter().getItem(2).toString());
		// Item 1 is grams, so 80 kg is shown as 80000, and the button's label follows the unit.
		shadowOf(units).clickOnItem(1);
		assertEquals("80000", field(1).getText().toString());
		assertEquals("g", text(calc, R.id.button1));
	}

	@Test
	public void dateAndTimeRowsTakeThePickersValue() throws Exception {
		bmi();
		click("button7");
		DatePickerDialog date = (DatePickerDialog) ((DialogFragment) calc.getFragmentManager().findFragmentByTag("laikas")).getDialog();
		date.updateDate(2026, Calendar.JANUARY, 2);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		Calendar day = Calendar.getInstance();
		day.clear();
		day.set(2026, Calendar.JANUARY, 2);
		// The expected text is the local midnight of that day in the default DateFormat, so it
		// follows the JVM's locale.
		assertEquals(DateFormat.getDateInstance().format(day.getTime()), field(7).getText().toString());

		click("button8");
		TimePickerDialog time = (TimePickerDialog) ((DialogFragment) calc.getFragmentManager().findFragmentByTag("laikas")).getDialog();
		time.updateTime(2, 3);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals("02:03", field(8).getText().toString());

		// it opens at that time again, also where the zone's offset has changed since 1970
		TimeZone zone = TimeZone.getDefault();
		// This zone's offset now differs from its 1970 offset; the picker must still reopen at
		// 02:03. The finally block restores the zone for the other tests.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Vilnius"));
		try {
			click("button8");
			time = (TimePickerDialog) ((DialogFragment) calc.getFragmentManager().findFragmentByTag("laikas")).getDialog();
			assertEquals(2, shadowOf(time).getHourOfDay());
			assertEquals(3, shadowOf(time).getMinute());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	private void longPress(String expression) {
		// A row is pressed and long-clicked to open the "calculate" dialog, titled with the row's
		// name. Its custom view's first child takes the expression, and OK evaluates it.
		field(1).setPressed(true);
		field(1).performLongClick();
		shadowOf(getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ((DialogFragment) calc.getFragmentManager().findFragmentByTag("calculate")).getDialog();
		assertEquals("Mass", shadowOf(dialog).getTitle().toString());
		((EditText) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).setText(expression);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void longPressWorksAnExpressionOutIntoTheField() throws Exception {
		bmi();
		longPress("2*21");
		assertEquals("42", field(1).getText().toString());
		// one it can't work out is told, and the field keeps its value
		longPress("2*");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(calc.getString(R.string.t_form)));
		assertEquals("42", field(1).getText().toString());
	}

	@Test
	public void aNewRatioIsSavedAndShownInEveryRowOfThatUnit() throws Exception {
		startMain();
		calc = calculator(4, "Currency exchange");
		// Ratio 1.2 typed into row 2 is written to VntTable for group 80, unit 1, and row 3 shows
		// 10 × 1.2 = 12.
		type("10", "1.2");
		click("button9");
		assertEquals(1.2, Double.parseDouble(query("SELECT Santikis FROM VntTable WHERE VntGr=80 AND Vnt=1")), 0);
		assertEquals("1.2", field(2).getText().toString());
		assertEquals("12", field(3).getText().toString());
	}

	@Test
	public void decimalPlacesFromTheCalculatorRoundAgain() throws Exception {
		bmi();
		// 80 / 1.8² = 24.691358…, shown with four places; menu item 0 drops it to two places.
		type("80", "1.8");
		click("button9");
		assertEquals("24.6914", field(3).getText().toString());
		click("scrMenu");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("24.69", field(3).getText().toString());
		assertEquals("0.00", text(calc, R.id.scrMenu));
	}

	@Test
	public void closeAndHomeEndTheCalculator() throws Exception {
		bmi();
		// button12 finishes the screen without setting Main.home; the home button finishes it and
		// sets the flag.
		click("button12");
		assertTrue(calc.isFinishing());
		assertFalse(Main.home);
		calc = calculator(2, "Body mass index");
		click("home");
		assertTrue(calc.isFinishing());
		assertTrue(Main.home);
	}

	/**
	 * A bare row with only a group, a unit and a one-space formula, for calling the conversion
	 * methods directly.
	 */
	private static OBJEKTAS row(int group, int unit) {
		OBJEKTAS row = new OBJEKTAS();
		row.setVntGR(group);
		row.setVntID(unit);
		row.setFormule(" ");
		return row;
	}

	@Test
	public void shownValuesAndReadBackValuesAreInverses() throws Exception {
		bmi();
		OBJEKTAS row = row(1, 2);
		// a ratio, an offset, and -9991 for Fahrenheit
		double[][] cases = {{1000, 5, 0.005}, {-273.15, 0, 273.15}, {-9991, 212, 373.15}};
		for (double[] c : cases) {
			// "0.##" formats these as "5", "0" and "212", which apvalinimas must return.
			String shown = new java.text.DecimalFormat("0.##").format(c[1]);
			assertEquals(c[2], calc.set_type(row, shown, c[0]), 1e-9);
			assertEquals(shown, calc.apvalinimas(row, c[2], c[0]));
		}
		OBJEKTAS time = row(10000, 2);
		// Group 10000 shows seconds as hh:mm: 7380 s is 2 h 3 min, and the sign is kept when it is
		// negative.
		assertEquals("02:03", calc.apvalinimas(time, 7380, 1));
		assertEquals("-02:03", calc.apvalinimas(time, -7380, 1));
	}

	@Test
	public void rowAndUnitReferencesTakeTheRowsValuesAndRatios() throws Exception {
		bmi();
		Skaiciuoklis.obj_tbl.get(0).setReiksme(-2.5);
		Skaiciuoklis.obj_tbl.get(1).setVntSantikis(100);
		// R1 is row 1's value −2.5 and U2 is row 2's ratio 100, so −2.5 × 100 + 1 = −249.
		assertEquals("-249", calc.calc_Row_String("R1*U2+1", Skaiciuoklis.obj_tbl.get(0)));
	}

	@Test
	public void categoriesAreTheFirstWhoseLimitIsReached() throws Exception {
		startMain();
		FormulaDataSource data = new FormulaDataSource(main);
		OBJEKTAS category = row(300, 0);
		// Each case is {value, third argument, category}. 16 with 1 reaches a child category, and
		// 2000 reaches no limit, which gives "?".
		Object[][] cases = {{24.0, -1.0, "Normal"}, {24.0, 0.0, "Normal"}, {16.0, 1.0, "Child: underweight"}, {2000.0, -1.0, "?"}};
		for (Object[] c : cases) {
			data.get_Kategorija(category, (Double) c[0], (Double) c[1], 1);
			assertEquals(c[2], category.getVnt());
		}
		// Looking up categories sets only the name; the unit id stays 0.
		assertEquals(0, category.getVntID());
	}
}

/*
 * Tests of FormulaDataSource against the database the first start builds. Each test starts Main,
 * then calls the loader, menu reader, translator, text reader or update check directly. Results
 * are read back through SQL or from the objects returned. Loads go through a cont9.csv that names
 * obj.csv, so set 9 can be fed any lines; Main.doError is cleared before calls whose error text is
 * checked.
 */
package com.velverel.poranka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules of the data that the screens rest on, on the main set as the first start loads it. */
public class FormulaDataSourceTest extends AppTest {

	/**
	 * Given the started Main through parent_set before any call.
	 */
	private FormulaDataSource data;

	@Before
	public void loadMainSet() throws Exception {
		startMain();
		data = new FormulaDataSource(main);
		data.parent_set(main);
	}

	/** Loads these lines of obj.csv as a set of its own would: cont9.csv names the file. */
	private void loadObj(String... lines) throws Exception {
		try (FileOutputStream cont = main.openFileOutput("cont9.csv", 0);
				FileOutputStream obj = main.openFileOutput("obj.csv", 0)) {
			cont.write("1;obj.csv\n-1\n".getBytes("UTF-8"));
			obj.write((String.join("\n", lines) + "\n-1\n").getBytes("UTF-8"));
		}
		Main.doError = "";
		data.Load_Manager(9);
	}

	private String obj(int row, String column) {
		return query("SELECT " + column + " FROM ObjTable WHERE Objektas=2 AND EilNur=" + row);
	}

	@Test
	public void loadOperationsReplaceUpdatePartlyUpdateAndDelete() throws Exception {
		// The number after ## picks the operation: 0 replaces row 1, 1 updates row 2 and adds row
		// 9, 2 partly updates row 3, and 3 deletes row 8.
		loadObj("1##0;2;1;5;1;2; ;2;Weight;Svoris",
				"1##1;2;2;6;2;2; ;2;Tallness;Aukštis",
				"1##1;2;9;0;0;0; ;0;New;Naujas",
				"1##2;2;3;7;0;9;R1/R2;5;BMI;KMI",
				"1##3;2;8;0;0;0; ;0;Time;Laikas");
		assertEquals("Weight##Svoris", obj(1, "ReiksmesPavad"));
		assertEquals("5", obj(1, "Reiksme"));
		assertEquals("6", obj(2, "Reiksme"));
		assertEquals("New##Naujas", obj(9, "ReiksmesPavad"));
		// 2 changes the formula and names, and keeps the value and unit the user has
		assertEquals("R1/R2", obj(3, "Formule"));
		assertEquals("BMI##KMI", obj(3, "ReiksmesPavad"));
		assertEquals("0", obj(3, "Reiksme"));
		assertEquals("0", obj(3, "Vnt"));
		assertNull(obj(8, "Formule"));
		// Row 1 was replaced rather than added, so it appears once.
		assertEquals("1", query("SELECT count(*) FROM ObjTable WHERE Objektas=2 AND EilNur=1"));
	}

	@Test
	public void badLinesAreReportedAndNotLoaded() throws Exception {
		// Each line fails differently: too few fields, no ##, a non-number before ##, and 21
		// before ##. None is stored, and doError gathers one entry per line.
		loadObj("1##0;2;31;0;0",
				"1;2;32;0;0;0; ;0;A;B",
				"x##0;2;33;0;0;0; ;0;A;B",
				"21##0;2;34;0;0;0; ;0;A;B");
		assertEquals(" LT1 ObjTable1 LT2 ObjTable2 LT3 ObjTable3*x* LT4 ObjTable421##0", Main.doError);
		assertEquals("0", query("SELECT count(*) FROM ObjTable WHERE EilNur>30"));
	}

	@Test
	public void menusAreReadInOneOrTwoLanguages() throws Exception {
		data.open();
		// Row 5 of the main set carries a menu in two languages; language 2 gives its second set
		// of labels.
		OBJEKTAS twoLanguages = data.gauti_OBJ(2, 2).get(5);
		data.close();
		assertEquals(Arrays.asList("Vyras", "Moteris"), twoLanguages.getMeniu_T());
		assertEquals("2", twoLanguages.getMeniu_Val(1));

		// This menu field holds three values, then three labels, with no second language.
		loadObj("1##1;2;6;0;0;1;1##2##3##One##Two##Three;102;Sex;Lytis");
		data.open();
		OBJEKTAS oneLanguage = data.gauti_OBJ(2, 2).get(5);
		data.close();
		assertEquals(Arrays.asList("One", "Two", "Three"), oneLanguage.getMeniu_T());
		assertEquals("3", oneLanguage.getMeniu_Val(2));
	}

	@Test
	public void translationsFallBackToTheFirstLanguage() {
		// The text after ## is the second language. A text with no ## falls back to the whole text
		// and raises a toast, and null gives No data.
		assertEquals("Fizika", data.get_Translate("Physics##Fizika", 2));
		assertEquals("Physics", data.get_Translate("Physics", 2));
		assertEquals("No translation: Physics", ShadowToast.getTextOfLatestToast());
		assertEquals("No data", data.get_Translate(null, 1));
	}

	@Test
	public void textFilesShowTheChosenLanguagesSection() throws Exception {
		// help.htm holds a section per language; readFiletoString returns only the one for
		// Main.kalbos_id.
		String help = Main.DATA_PATH + "/help.htm";
		assertEquals("<h3>Formulas</h3><p>Pick a list, fill in the fields and press =.</p>"
				+ "<p><a href=\"mailto:help@example.com\">Write to us</a></p>", data.readFiletoString(help));
		Main.kalbos_id = 2;
		assertTrue(data.readFiletoString(help).startsWith("<h3>Formulės</h3>"));
		try (FileOutputStream plain = main.openFileOutput("plain.htm", 0)) {
			plain.write("<p>no sections</p>\n".getBytes("UTF-8"));
		}
		// A file with no sections and a missing file both give No data; the missing one also
		// records an rFS entry in doError.
		assertEquals("No data", data.readFiletoString(Main.DATA_PATH + "/plain.htm"));
		Main.doError = "";
		assertEquals("No data", data.readFiletoString(Main.DATA_PATH + "/none.htm"));
		assertTrue(Main.doError.startsWith(" rFS "));
	}

	private static SARASAS list(int ctr, int idto, long date) {
		SARASAS sarasas = new SARASAS();
		sarasas.setCtr(ctr);
		sarasas.setIdto(idto);
		sarasas.setDate(date);
		sarasas.setCtrURL("0");
		return sarasas;
	}

	@Test
	public void updatesMarkOnlyTypeOneListsOlderThanTheirFile() {
		List<SARASAS> held = new ArrayList<>(Arrays.asList(list(1, 1, Long.MAX_VALUE), list(2, 1, 0)));
		data.isUPDATE("https://www.dropbox.com/s/q8sdybulwfpv0pj/fmdate.csv?dl=1", held, 0);
		// the calculator is left out, the newer list is not marked, the main set (0) is
		assertEquals(2, held.size());
		assertEquals(Long.MAX_VALUE, held.get(0).getDate());
		assertEquals(-1, held.get(1).getDate());
		assertEquals("3p8lcqgdsa5169w", held.get(1).getCtrURL());

		// A date file the host lacks leaves Main.iskur at 2 and an isU2 entry in doError.
		Main.doError = "";
		data.isUPDATE("https://www.dropbox.com/s/q8sdybulwfpv0pj/none.csv?dl=1", held, 0);
		assertEquals(2, Main.iskur);
		assertTrue(Main.doError.startsWith(" isU2 "));
	}
}

/*
 * Drives FormulaList from a tap on Physics in Main. It checks the title and rows, and that a tap
 * on a calculator row starts Skaiciuoklis with its object id. It also checks that a restart closes
 * the screen only once Main.home is set.
 */
package com.velverel.poranka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

public class FormulaListTest extends AppTest {

	@Test
	public void showsTheRowsOfATypeOneListOpensThemAndClosesAfterHome() throws Exception {
		startMain();
		tap(main, "Physics");
		ActivityController<FormulaList> controller = Robolectric.buildActivity(FormulaList.class, nextActivity()).setup();
		FormulaList list = controller.get();
		assertEquals("Physics", text(list, R.id.scrTitle));
		assertEquals(Arrays.asList("Temperature", "Help"), rows(list));

		tap(list, "Temperature");
		Intent calculator = shadowOf(list).getNextStartedActivity();
		assertEquals(Skaiciuoklis.class.getName(), calculator.getComponent().getClassName());
		assertEquals(11, ((SARASAS) calculator.getSerializableExtra("text")).getIdto());

		// pause, stop and restart walk the lifecycle so that onRestart runs, as when the user
		// comes back.
		controller.pause().stop().restart();
		assertFalse(list.isFinishing());
		Main.home = true;
		controller.stop().restart();
		assertTrue(list.isFinishing());
	}
}

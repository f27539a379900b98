package com.velverel.poranka;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start here (README): Main launched under Robolectric with the stand-ins running, its
 * first start let finish, then the main screen printed and its picture saved as
 * target/main-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

	@Test
	public void start() throws Exception {
		startMain();
		System.out.println("Title: " + text(main, R.id.scrTitle));
		System.out.println("Help:  " + text(main, R.id.textViewh));
		for (String row : rows(main)) {
			System.out.println("List:  " + row);
		}
		// The decor view has its size only after startMain has laid it out; createBitmap throws on
		// a zero width or height.
		View screen = main.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// The path is relative to the working directory, and target must exist or FileOutputStream
		// throws.
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: target/main-screen.png");
	}
}

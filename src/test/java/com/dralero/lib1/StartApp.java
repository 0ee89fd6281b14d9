package com.dralero.lib1;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start here (mvn -q test -Dtest=StartApp): Robolectric hosts DraleroLib1Activity as a
 * device would, then the screen is written to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		DraleroLib1Activity activity = AppHost.start();
		View decor = activity.getWindow().getDecorView();
		// ARGB_8888 keeps alpha in the PNG; the decor's size is the window as setup laid it out.
		Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(screen));
		// The target directory must exist, as it does under Maven; each run overwrites the file.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// An enabled play button is read as the writing having finished.
		System.out.println("letter " + activity.currentPosition + ", mode " + activity.mode
				+ (activity.playButton.isEnabled() ? ", writing finished" : ", writing not finished"));
	}
}

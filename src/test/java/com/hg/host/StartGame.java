package com.hg.host;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.hg.gunsandglory.GameActivity;
import com.hg.gunsandglory.MainMenuScreenActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start (README): launches the game as Android starts its launcher activity, runs
 * it until the main menu shows and writes a PNG of the screen (system property "screenshot",
 * default target/screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StartGame {
	@Test
	public void start() throws Exception {
		GameActivity game = GameHost.launch().get();
		GameHost.waitFor(game, MainMenuScreenActivity.class);
		GameHost.idle(2000);

		View root = game.getWindow().getDecorView();
		// Width and height come from the laid-out window; if it was never laid out they are 0 and
		// createBitmap throws IllegalArgumentException.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		// Real pixels come only from the NATIVE graphics mode set on the class.
		root.draw(new Canvas(bitmap));
		// A relative path resolves against the working directory, and its folder must already
		// exist or FileOutputStream throws FileNotFoundException.
		File file = new File(System.getProperty("screenshot", "target/screen.png"));
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 is ignored; a failed write fails the test.
			assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
		}
		System.out.println("Screen written to " + file.getAbsolutePath());
	}
}

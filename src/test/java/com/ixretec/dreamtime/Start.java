/*
 * Launches MainActivity as user 1 with the dream_news preference set to 1, follows it to
 * DreamActivity, settles, and prints the server URL and the screen's text. In native graphics mode
 * it also draws the window into a bitmap and saves it as target/start.png; in any other mode it
 * stops after printing.
 */
package com.ixretec.dreamtime;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ixretec.dreamtime.activity.DreamActivity;
import com.ixretec.dreamtime.tool.SharedPreferencesTool;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

import java.io.File;
import java.io.FileOutputStream;

/** The README's start: the app launched from MainActivity as the seed student against the backend stand-in. */
public class Start extends AppTestBase {
	@Test
	public void start() throws Exception {
		// Both values are written before MainActivity opens, so they are already in place when it
		// starts.
		SharedPreferencesTool.getInstance(app()).setLocalInt("dream_news", 1);
		app().setUseId(1);
		MainActivity main = open(MainActivity.class);
		final DreamActivity home = follow(main, DreamActivity.class);
		settle();
		System.out.println("== backend stand-in: " + server.baseUrl());
		System.out.println("== " + home.getClass().getSimpleName() + " shows:");
		System.out.println(shown(home));
		// Only NATIVE mode renders real pixels, so in any other mode the test ends after the text
		// output.
		if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) {
			System.out.println("== no picture: Robolectric's native graphics are not shipped for this machine");
			return;
		}
		View root = home.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; the target directory must already
		// exist, or FileOutputStream throws.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("== picture: " + file.getAbsolutePath());
	}
}

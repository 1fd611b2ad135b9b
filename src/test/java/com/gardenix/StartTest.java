/*
 * Drives the app's launch in Robolectric. start() sets up InitActivity, idles the main looper
 * until it has started another activity, then sets up that activity from the same intent. With no
 * saved user the login screen must open with 登录 as its first visible text, and the test also
 * prints the texts and saves a PNG; with a saved user MainActivity must open.
 */
package com.gardenix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardenix.activity.InitActivity;
import com.gardenix.activity.LoginActivity;
import com.gardenix.activity.MainActivity;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The README's start command: the launcher's splash, then the screen that opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	/** Runs InitActivity until the splash hands on, then opens the screen it asked for. */
	static Activity start() {
		InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
		// peek leaves the intent queued so the next line can take it; the wait fails after 10 s if
		// the splash never moves on.
		TestSupport.waitUntil(() -> shadowOf(init).peekNextStartedActivity() != null);
		Intent next = shadowOf(init).getNextStartedActivity();
		// Any component whose name does not end in MainActivity is treated as the login screen.
		Class<? extends Activity> type = next.getComponent().getClassName().endsWith("MainActivity")
				? MainActivity.class : LoginActivity.class;
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/**
	 * Collects non-empty texts depth-first in layout order, skipping a hidden view with all its
	 * children, so texts.get(0) is the first visible text.
	 */
	static List<String> visibleTexts(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				visibleTexts(((ViewGroup) view).getChildAt(i), out);
			}
		}
		return out;
	}

	@Test
	public void withoutSavedUserTheSplashOpensLogin() throws Exception {
		// Touching SERVER runs TestSupport's static setup, which starts the server and sets the
		// gardenix.baseURL property before the splash runs.
		TestSupport.SERVER.port();
		Activity screen = start();
		View root = screen.getWindow().getDecorView();
		List<String> texts = visibleTexts(root, new ArrayList<String>());
		// createBitmap rejects a zero width or height, so this relies on the decor view having
		// been laid out by setup().
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		// Resolved against the working directory; the target folder must already exist or
		// FileOutputStream throws.
		String png = "target/start-screen.png";
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + screen.getClass().getSimpleName());
		System.out.println("texts: " + texts);
		System.out.println("png: " + new java.io.File(png).getAbsolutePath());
		assertEquals(LoginActivity.class, screen.getClass());
		assertEquals("登录", texts.get(0));
	}

	@Test
	public void withSavedTokenTheSplashOpensMain() throws Exception {
		// Logs in against the server and saves the user as the app does, so the splash finds a
		// token.
		TestSupport.loginAs(RuntimeEnvironment.getApplication(), TestSupport.DEMO, TestSupport.DEMO_PWD);
		assertEquals(MainActivity.class, start().getClass());
	}
}

/*
 * Launches whatever activity the manifest resolves for MAIN/LAUNCHER in this package, after
 * Stage.server has pointed the app at StandInServer, waits for its connection status to settle,
 * then prints the visible texts and renders the decor view into a 480 by 800 picture. The single
 * test calls Stage.reset itself, as the class has no tearDown.
 */
package com.ralvetro.base;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Starts the app in its host: the stand-in server with its data, the app pointed at it, and the
 * activity that the manifest names MAIN/LAUNCHER, from the real manifest and resources. Prints the screen's title and visible texts and saves its picture as
 * target/start.png. Run only when named: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Stage.server();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(MyApplication.getAppContext().getPackageName());
		// The first match is used; an empty list would fail here with an
		// IndexOutOfBoundsException.
		List<ResolveInfo> found = MyApplication.getAppContext().getPackageManager().queryIntentActivities(launch, 0);
		launch.setClassName(MyApplication.getAppContext(), found.get(0).activityInfo.name);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(found.get(0).activityInfo.name);
		final Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
		final TextView status = (TextView) activity.findViewById(R.id.tvConnectionStatusResult);
		// A screen without the status view is not waited for; otherwise the wait lasts until the
		// text is set and no longer the "Waiting ..." placeholder, as && binds tighter than ||.
		Stage.waitFor(() -> status == null || status.getText().length() > 0 && !"Waiting ...".contentEquals(status.getText()));

		System.out.println("Screen: " + activity.getClass().getName() + "  Title: " + activity.getTitle());
		View root = activity.getWindow().getDecorView();
		printTexts(root);
		// Measuring and laying out with exact sizes gives the views their bounds, since no real
		// window sizes them; the NATIVE graphics mode makes draw put real pixels in the bitmap.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		File file = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality of 100 has no effect.
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Picture: " + file.getAbsolutePath());
		Stage.reset();
	}

	private static void printTexts(View view) {
		// isShown is false when the view or any ancestor is not visible, so a hidden subtree is
		// skipped whole.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// Falls back to the hint for empty fields, so an empty EditText still shows what it
			// asks for; buttons and edit fields are TextViews and print too.
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0) {
				System.out.println("  [" + view.getClass().getSimpleName() + "] " + shown);
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}

}

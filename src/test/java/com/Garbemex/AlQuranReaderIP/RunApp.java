/*
 * Walks the app's own chain of activities under Robolectric. Each hop builds the target activity,
 * then polls for up to five seconds, idling the main looper, until it sees a next in-package
 * activity intent, running queued services in place meanwhile. The chain ends when an activity
 * starts nothing further in that window. An open alert dialog then fails the run; otherwise the
 * last activity's list rows and window drawing are the output.
 */
package com.Garbemex.AlQuranReaderIP;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: Robolectric hosts the app as Android would. Launches the manifest's launcher
 * activity, follows each activity the app starts, runs the services it starts, then prints the
 * index screen's rows and saves a screenshot of it to target/index-screen.png. Needs the stand-in
 * book server (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    @Test
    public void run() throws Exception {
	Application app = RuntimeEnvironment.getApplication();
	Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
	Activity activity = null;
	while (intent != null) {
	    // The class is loaded by name from the intent's component; asSubclass throws
	    // ClassCastException if it is not an Activity.
	    Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
	    activity = Robolectric.buildActivity(cls, intent).setup().get();
	    System.out.println("Started " + cls.getSimpleName());
	    // Cleared so that the polling below alone decides whether another hop follows.
	    intent = null;
	    // Each pass drains the started-activity queue, and the last in-package intent wins.
	    // Intents with no component or for another package, such as a browser view, are dropped.
	    // Example: a splash that starts BookIndexActivity sets intent within a pass or two, which
	    // ends the wait early.
	    for (long end = System.currentTimeMillis() + 5000; intent == null && System.currentTimeMillis() < end;) {
		shadowOf(Looper.getMainLooper()).idle();
		Intent started;
		while ((started = shadowOf(app).getNextStartedActivity()) != null) {
		    if (started.getComponent() != null && app.getPackageName().equals(started.getComponent().getPackageName())) {
			intent = started;
		    }
		}
		Intent service;
		// Services run only while no next activity is pending, and each started service intent is
		// handed to a DownloadService controller.
		while (intent == null && (service = shadowOf(app).getNextStartedService()) != null) {
		    System.out.println("Running " + service.getComponent().getShortClassName());
		    Robolectric.buildIntentService(DownloadService.class, service).create().handleIntent();
		}
		// The pause lets work on other threads progress between looper passes; at 50 ms per pass,
		// the five-second window allows roughly a hundred passes.
		Thread.sleep(50);
	    }
	}
	// A dialog still showing here means the app stopped on a message rather than the index, so
	// that message becomes the failure text.
	if (ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()) {
	    throw new AssertionError("Dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
	// Only rows currently laid out as list children are printed, each row's children cast to
	// TextView and joined with " | ".
	ListView list = activity.findViewById(R.id.indexlistview);
	for (int i = 0; i < list.getChildCount(); i++) {
	    ViewGroup row = (ViewGroup) list.getChildAt(i);
	    StringBuilder line = new StringBuilder();
	    for (int j = 0; j < row.getChildCount(); j++) {
		line.append(j == 0 ? "" : " | ").append(((TextView) row.getChildAt(j)).getText());
	    }
	    System.out.println(line);
	}
	View root = activity.getWindow().getDecorView();
	// The bitmap takes the decor view's laid-out size; native graphics mode makes draw produce
	// real pixels.
	Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
	root.draw(new Canvas(shot));
	// The target directory must already exist, or FileOutputStream throws.
	try (FileOutputStream out = new FileOutputStream(new File("target", "index-screen.png"))) {
	    shot.compress(Bitmap.CompressFormat.PNG, 100, out);
	}
	System.out.println("Screenshot: target/index-screen.png");
    }
}

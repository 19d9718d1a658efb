/*
 * Drives the full-screen image viewer under Robolectric, with these steps in order. A PNG is
 * copied into app storage, and the activity is started with an intent giving the image, its
 * folder, a title and a description. Synthetic touches then pinch and drag the image, the caption
 * is toggled and a menu reset is clicked. The zoom state is read from the activity's private zoom
 * control, and each check starts from the state the step before it left.
 */
package com.zendanor.client.imageshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sonyericsson.zoom.DynamicZoomControl;
import com.sonyericsson.zoom.ZoomState;
import com.zendanor.client.android.bookstore.reader.R;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ImageFullScreen opens an image with its caption, zooms by pinch, pans, resets. */
@RunWith(RobolectricTestRunner.class)
public class ImageFullScreenTest {

	/**
	 * Builds one MotionEvent from x, y pairs, one pointer per pair with ids 0, 1 and so on. An odd
	 * trailing value is dropped, because n is the pair count rounded down.
	 */
	static MotionEvent touch(int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void opensAnImageThatPinchZoomsPansAndResets() throws Exception {
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "book/OEBPS/images");
		dir.mkdirs();
		File image = new File(dir, "fig1.png");
		// The source PNG path is relative to the working directory, so the test must run from the
		// project root.
		Files.copy(new File("stubs/server/data/covers/1.png").toPath(), image.toPath());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageFullScreen.class)
				.putExtra("ImagePath", image.getPath())
				.putExtra("ImageBasePath", dir.getPath())
				.putExtra("ImageTitle", "A red square")
				.putExtra("ImageDescription", "Figure 1. The red lantern glass.");
		ImageFullScreen screen = Robolectric.buildActivity(ImageFullScreen.class, intent).setup().visible().get();
		// Runs the tasks the activity posted during setup, so layout and the title are done before
		// the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("A red square", ((TextView) screen.findViewById(R.id.imageshelf_full_title)).getText().toString());

		// Reads the private field by name, so renaming mZoomControl breaks the test here.
		Field f = ImageFullScreen.class.getDeclaredField("mZoomControl");
		f.setAccessible(true);
		ZoomState state = ((DynamicZoomControl) f.get(screen)).getZoomState();
		assertEquals(0.8f, state.getZoom(), 0.001f);

		View view = screen.findViewById(R.id.imageshelf_full_image);
		assertTrue(view.getWidth() > 0);
		float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, cx - 20, cy));
		// Pointer index 1 is packed into the action bits, so this reports a second finger landing
		// 40 px from the first.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 20, cy, cx + 20, cy));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, cx - 80, cy, cx + 80, cy));
		// The fingers go from 40 px to 160 px apart, a spread of four, and 0.8 × 4 = 3.2. That
		// lies inside the stub control's 0.5 to 8 limit.
		assertEquals(3.2f, state.getZoom(), 0.01f);
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 80, cy, cx + 80, cy));
		// Finger 1 lifted above; finger 0 alone drags 100 px further left, and panX must pass its
		// centre value 0.5.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, cx - 180, cy));
		assertTrue(state.getPanX() > 0.5f);

		View caption = screen.findViewById(R.id.imageshelf_full_description_layout);
		int collapsed = caption.getLayoutParams().height;
		screen.findViewById(R.id.imageshelf_full_description_collapse).performClick();
		assertTrue(caption.getLayoutParams().height > collapsed);

		// The first options item must restore both the opening zoom and the centred pan.
		shadowOf(screen).clickMenuItem(0);
		assertEquals(0.8f, state.getZoom(), 0.001f);
		assertEquals(0.5f, state.getPanX(), 0.001f);
	}
}

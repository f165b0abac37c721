package com.hg.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBitmap;
import org.robolectric.shadows.ShadowView;

/**
 * Host setup: Robolectric's SurfaceView has no surface, so a game thread drawing there gets no
 * canvas and stops at its first frame. This shadow gives the view a surface as a device does: once
 * the view is attached its callbacks hear surfaceCreated and surfaceChanged, and the holder hands
 * out a Canvas over a Bitmap of the view's size and takes it back in unlockCanvasAndPost at the
 * display's pace. It goes
 * with @Config(shadows = ShadowGameSurfaceView.class).
 */
@Implements(SurfaceView.class)
public class ShadowGameSurfaceView extends ShadowView {
	@RealObject
	private SurfaceView view;

	/**
	 * 16 ms is about one refresh at 60 Hz.
	 */
	private static final long FRAME_MS = 16;

	private final Holder holder = new Holder();

	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	@Implementation
	protected void onAttachedToWindow() {
		// The callbacks are posted, so width and height are read when the post runs rather than at
		// attach time, when they may be 0.
		new Handler(Looper.getMainLooper()).post(() -> {
			for (SurfaceHolder.Callback callback : holder.callbacks) {
				callback.surfaceCreated(holder);
				callback.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
			}
		});
	}

	@Implementation
	protected void onDetachedFromWindow() {
		// This runs synchronously, so the game hears surfaceDestroyed before detach returns.
		for (SurfaceHolder.Callback callback : holder.callbacks) {
			callback.surfaceDestroyed(holder);
		}
	}

	/** The last frame the game posted, or null before the first one. */
	public Bitmap getFrame() {
		return holder.posted;
	}

	/** The number of frames the game posted. */
	public int getFrameCount() {
		return holder.frames;
	}

	private class Holder implements SurfaceHolder {
		/**
		 * Iteration uses a snapshot, so a callback that removes itself does not break the loop.
		 * addIfAbsent keeps any callback from being called twice.
		 */
		final CopyOnWriteArrayList<Callback> callbacks = new CopyOnWriteArrayList<Callback>();
		/**
		 * These fields are written on the game thread and read on the test thread.
		 */
		volatile Bitmap posted;
		volatile int frames;
		/**
		 * One bitmap is reused, so posted is the same bitmap that later frames draw into.
		 */
		private Bitmap drawing;
		private long postedAt;

		public void addCallback(Callback callback) {
			callbacks.addIfAbsent(callback);
		}

		public void removeCallback(Callback callback) {
			callbacks.remove(callback);
		}

		public boolean isCreating() {
			return false;
		}

		public void setType(int type) {
		}

		public void setFixedSize(int width, int height) {
		}

		public void setSizeFromLayout() {
		}

		public void setFormat(int format) {
		}

		public void setKeepScreenOn(boolean screenOn) {
		}

		public synchronized Canvas lockCanvas() {
			// createBitmap rejects a zero size, which the view has before layout.
			int width = Math.max(1, view.getWidth());
			int height = Math.max(1, view.getHeight());
			// A new bitmap is made only when the view's size changes.
			if (drawing == null || drawing.getWidth() != width || drawing.getHeight() != height) {
				drawing = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			}
			// Robolectric's legacy canvas logs every draw into the bitmap's description; a surface
			// keeps no such log, so each frame starts without it.
			((ShadowBitmap) Shadow.extract(drawing)).setDescription("");
			return new Canvas(drawing);
		}

		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}

		/**
		 * Posts the frame at the display's next refresh: a device's surface takes a frame about
		 * every 16 ms, and the game, which counts whole milliseconds per frame, loses the time of
		 * frames that take none.
		 */
		public synchronized void unlockCanvasAndPost(Canvas canvas) {
			// If the last frame was posted at 1000 and it is now 1010, this sleeps 6 ms. The first
			// frame, with postedAt 0, never waits.
			long wait = postedAt + FRAME_MS - System.currentTimeMillis();
			if (wait > 0) {
				try {
					Thread.sleep(wait);
				} catch (InterruptedException e) {
					// The interrupt flag is restored so the game thread's loop can still see it.
					Thread.currentThread().interrupt();
				}
			}
			postedAt = System.currentTimeMillis();
			posted = drawing;
			frames++;
		}

		public Rect getSurfaceFrame() {
			return new Rect(0, 0, view.getWidth(), view.getHeight());
		}

		public Surface getSurface() {
			return null;
		}
	}
}

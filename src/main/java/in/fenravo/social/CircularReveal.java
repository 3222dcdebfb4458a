/*
 * Runs a circular reveal of one view that grows from the centre of an anchor view and reports the
 * end through a RevealListener. Callers get a Builder from builder, may set a duration, then call
 * start. Below Lollipop, or when creating or starting the animator throws, the listener is called
 * at once without animating, so callers get an end callback on these paths as well.
 */
package in.fenravo.social;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;

public class CircularReveal {
	/**
	 * When non-null this replaces the 618 ms base duration.
	 */
	private static Long durationOverride = null;

	private static long defaultDuration() {
		return (durationOverride != null ? durationOverride : 618);
	}
	
	public static interface RevealListener {
		public void onRevealEnd();
	}

	public static Builder builder(View revealView, View anchorView) {
		return new Builder(revealView, anchorView);
	}

	public static class Builder {
		private View revealView;
		private View anchorView;
		/**
		 * Holds the float default of 0, so the circle grows from a point.
		 */
		private float startRadius;
		private Long duration;
		private RevealListener listener;

		public Builder(View revealView, View anchorView) {
			this.revealView = revealView;
			this.anchorView = anchorView;
		}

		public Builder duration(long duration) {
			this.duration = duration;
			return this;
		}

		public Builder setDrawable(Drawable bgDrawable) {
			return this;
		}

		public void start(RevealListener listener) {
            this.listener = listener;
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
                notifyRevealEnd();
				return;
			}

			int[] location = new int[2];
			anchorView.getLocationInWindow(location);

			int cx = (anchorView.getLeft() + anchorView.getRight()) / 2;
			int cy = (anchorView.getTop() + anchorView.getBottom()) / 2;
			int w = revealView.getWidth();
			int h = revealView.getHeight();

			revealView.setVisibility(View.VISIBLE);

			// Reaches the farthest corner plus a 100 px margin: with cx 50, cy 50, w 400 and h 300
			// this is hypot(450, 350), about 570.
			float endRadius = (float) Math.hypot(Math.max(cx, w - cx) + 100, Math.max(cy, h - cy) + 100);
			try {
				// centre on the anchor, measured relative to the reveal view's parent
				Animator animator = ViewAnimationUtils.createCircularReveal(revealView, location[0] + anchorView.getWidth() / 2, location[1] + anchorView.getHeight() / 2 - ((ViewGroup) revealView.getParent()).getTop(), startRadius, endRadius);
				// The view's diagonal plus one, 501 for a 400 by 300 view.
				int circularRevealRadius = (int) Math.sqrt(w*w + h*h) + 1;

				if (this.duration == null) {
					// Scales the base by the square root of endRadius over the diagonal: 618 ×
					// sqrt(570 / 501) gives about 659 ms. The value is kept in the builder, so a
					// second start reuses it.
					this.duration = (long) (defaultDuration() * Math.sqrt((endRadius * 1.0 / circularRevealRadius)));
				}
				// The animation runs for 90% of the duration, about 593 ms in the example above.
				animator.setDuration((long) (this.duration * 0.9));
				animator.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						notifyRevealEnd();
					}
				});
				animator.start();
			} catch (Exception e) {
				e.printStackTrace();
				notifyRevealEnd();
			}
		}

        private void notifyRevealEnd() {
            if(listener != null){
                listener.onRevealEnd();
            }
        }
	}
}

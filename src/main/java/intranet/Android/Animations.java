/*
 * Static helpers that slide a view sideways in or out over 200 ms, and that grow a view's height
 * from zero. Both slide methods build their motion with the same private builder. The grow method
 * instead rewrites the layout height on every animation frame.
 */
package intranet.Android;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

/**
 * Visibility changes take effect at once, so callers can read them back; the motion is drawn
 * afterwards.
 */
public class Animations
{
	public static void swipe_in_right(View view)
	{
		view.setVisibility(View.VISIBLE);
		// The view starts one full width of itself to the right (from = 1) and ends in its own
		// place (to = 0).
		view.startAnimation(swipe(1, 0));
	}

	public static void swipe_out_right(View view)
	{
		view.startAnimation(swipe(0, 1));
		view.setVisibility(View.GONE);
	}

	/**
	 * Grows the view from zero to its measured height.
	 */
	public static void expand(final View view, int duration)
	{
		// Both axes are left unbounded, so the measured height is the height the content asks for
		// and the parent does not clip it.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		final int height = view.getMeasuredHeight();
		view.getLayoutParams().height = height;
		view.setVisibility(View.VISIBLE);
		Animation animation = new Animation()
		{
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t)
			{
				// Each frame sets a fraction of the full height. For example, a measured height of
				// 200 at interpolated time 0.5 gives 100. requestLayout makes the new height take
				// effect.
				view.getLayoutParams().height = (int)(height * interpolatedTime);
				view.requestLayout();
			}
		};
		animation.setDuration(duration);
		view.startAnimation(animation);
	}

	public static void collapse(View view, int duration)
	{
		// Stops any running expand first, because its later frames would otherwise write a
		// non-zero height back over the 0.
		view.clearAnimation();
		view.getLayoutParams().height = 0;
		view.setVisibility(View.GONE);
	}

	private static Animation swipe(float from, float to)
	{
		// from and to are fractions of the view's own width, and both Y offsets are 0, so the view
		// only moves sideways.
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, to, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		animation.setDuration(200);
		return animation;
	}
}

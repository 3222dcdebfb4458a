/*
 * A layout that launches a burst of icons from a shared start point, each flying along its own
 * quadratic Bezier curve to a random end point. Callers set the start point, horizontal bounds and
 * vertical limit before calling startEffect. startEffect adds one image view per icon and starts
 * one animator each. createAnimator picks the end point, computeControlPoint derives the bend,
 * BezierEvaluator turns the fraction into a position, and ViewUpdateListener moves the view there
 * on every frame.
 */
package in.fenravo.widget;

import android.animation.Animator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import common.util.log.Logger;

import in.fenravo.gp.R;
import in.fenravo.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class UpEffectLayout extends RelativeLayout {

  // quadratic Bezier curve from start to end through the control point
  static class BezierEvaluator implements TypeEvaluator<PointF> {
    private final PointF controlPoint;

    BezierEvaluator(PointF controlPoint) {
      super();
      this.controlPoint = controlPoint;
    }

    @Override
    public PointF evaluate(float fraction, PointF startValue, PointF endValue) {
      // At fraction 0 this gives the start and at 1 the end. At 0.5, t is 0.5, so the point is a
      // quarter start, half control point and a quarter end.
      final float t = 1 - fraction;
      PointF point = new PointF();
      point.x = t * t * startValue.x + 2 * fraction * t * controlPoint.x + fraction * fraction * endValue.x;
      point.y = t * t * startValue.y + 2 * fraction * t * controlPoint.y + fraction * fraction * endValue.y;
      return point;
    }
  }

  class ViewUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    private final View target;

    public ViewUpdateListener(View target) {
      this.target = target;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
      PointF pointF = (PointF) animation.getAnimatedValue();
      target.setX(pointF.x);
      target.setY(pointF.y);

    }
  }

  /**
   * A single params object is shared by every icon: 40 dp square and pinned to the bottom-start
   * corner, where icons sit until the first frame moves them.
   */
  private RelativeLayout.LayoutParams iconParams;

  private int leftBroad = 0;
  private int rightBroad = 0;
  private int maxEndPointY = 0;

  private PointF startPoint;
  private PointF endPoint;

  /**
   * startEffect indexes this with nextInt(14), so the array size and that bound must change
   * together.
   */
  private int[] iconResIds = new int[14];
  private int[] customIcons;

  private int measuredWidth;
  private int measuredHeight;

  public UpEffectLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    initIcons();
  }

  public UpEffectLayout(Context context) {
    super(context);
    initIcons();
  }

  private void initIcons() {
    iconResIds[0] = R.drawable.n2;
    iconResIds[1] = R.drawable.n3;
    iconResIds[2] = R.drawable.n4;
    iconResIds[3] = R.drawable.n5;
    iconResIds[4] = R.drawable.n6;
    iconResIds[5] = R.drawable.n7;
    iconResIds[6] = R.drawable.n8;
    iconResIds[7] = R.drawable.n9;
    iconResIds[8] = R.drawable.p3;
    iconResIds[9] = R.drawable.p6;
    iconResIds[10] = R.drawable.p8;
    iconResIds[11] = R.drawable.p4;
    iconResIds[12] = R.drawable.p5;
    iconResIds[13] = R.drawable.p7;
    startPoint = new PointF();
    startPoint.x = 0;
    startPoint.y = 0;

    iconParams = new RelativeLayout.LayoutParams(CommonUtils.dpToPx(40), CommonUtils.dpToPx(40));
    iconParams.addRule(ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
    iconParams.addRule(ALIGN_PARENT_START, RelativeLayout.TRUE);
  }

  public void startEffect() {
    List<Integer> icons = new ArrayList<>();
    if (customIcons != null) {
      // Custom icons are used as given, duplicates included, and an empty array starts no icons.
      for (int i = 0; i < customIcons.length; i++) {
        icons.add(customIcons[i]);
      }
    } else {
      // Picks are drawn with replacement and repeats are skipped, so the default set is five
      // distinct icons out of the fourteen.
      while (icons.size() < 5) {
        Random random = new Random();
        int iconResId = iconResIds[random.nextInt(14)];
        if (!icons.contains(iconResId)) {
          icons.add(iconResId);
        }
      }
    }

    for (int iconResId : icons) {
      ImageView imageView = new ImageView(getContext());
      imageView.setImageResource(iconResId);
      imageView.setLayoutParams(iconParams);
      addView(imageView);
      createAnimator(imageView).start();
    }

  }

  public PointF getStartPoint() {
    return startPoint;
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    measuredWidth = getMeasuredWidth();
    measuredHeight = getMeasuredHeight();
    Logger.debug("onMeasure " + measuredWidth + " " + measuredHeight);
  }

  public void setCustomIcons(int[] customIcons) {
    this.customIcons = customIcons;
  }

  public void setLeftBroad(int leftBroad) {
    this.leftBroad = leftBroad;
  }

  public void setMaxEndPointY(int maxEndPointY) {
    this.maxEndPointY = maxEndPointY;
  }

  public void setRightBroad(int rightBroad) {
    this.rightBroad = rightBroad;
  }

  public void setStartPoint(PointF startPoint) {
    this.startPoint = startPoint;
  }

  private Animator createAnimator(View target) {

    //let the end point x be random between left broad and right broad
    float diff = rightBroad - leftBroad;
    endPoint = new PointF();
    // With leftBroad 100 and rightBroad 300, x lands anywhere from 100 up to 300. With both left
    // at 0, every icon ends at x 0.
    endPoint.x = (float) (Math.random() * diff) + leftBroad;
    //let the end y point be random from middle to top add  start point y
    endPoint.y = (float) (0.5 * Math.random() * (maxEndPointY - startPoint.y)) + (maxEndPointY - startPoint.y) * 0.5f + startPoint.y;

    // The end y lies between the midpoint of startPoint.y and maxEndPointY, and maxEndPointY
    // itself. Start y 1000 with max 200 gives a y from 600 down toward 200.
    ValueAnimator valueAnimator = ValueAnimator.ofObject(new BezierEvaluator(computeControlPoint(endPoint)), startPoint, endPoint);
    valueAnimator.addUpdateListener(new ViewUpdateListener(target));
    valueAnimator.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {

      }

      @Override
      public void onAnimationEnd(Animator animation) {
        // All icons share the 550 ms duration and start in the same loop. The first to finish
        // clears every child of this layout, including views added by other code.
        removeAllViews();
      }

      @Override
      public void onAnimationCancel(Animator animation) {

      }

      @Override
      public void onAnimationRepeat(Animator animation) {

      }
    });
    valueAnimator.setTarget(target);
    valueAnimator.setDuration((long) (500 * 1.1));
    return valueAnimator;
  }

  private PointF computeControlPoint(PointF endPoint) {
    PointF controlPoint = new PointF();
    // The control point takes the end's y and sits halfway in x. Start 0,1000 and end 200,600 give
    // control 100,600, so the path leaves heading toward 100,600 and reaches the end moving
    // horizontally.
    controlPoint.y = endPoint.y;
    controlPoint.x = startPoint.x + (endPoint.x - startPoint.x) / 2;
    return controlPoint;
  }

}

/*
 * Lays out a floating action menu. A main button inflated in init sits at the bottom, centred in
 * the menu's width, and the visible menu items are stacked upwards above it, separated by
 * buttonMargin. Tapping the main button goes to FloatingMenuToggleListener. toggle, expand and
 * collapse flip the expanded flag and run one of two 150 ms animator sets, which turn the main
 * button from 0 to 135 degrees and back, plus any animators added through the two setters. Each
 * item's layout params are a FloatingMenuAnimator whose slide values and start delays are reset on
 * every layout pass. childCount, not getChildCount, bounds measuring and layout, so items must
 * come from XML inflation or addMenuItem to be counted.
 */
package com.teltario.task.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.util.AttributeSet;
import android.util.Property;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import com.teltario.task.R;

public class FloatingActionMenu extends ViewGroup {
    /**
     * Animators added through setExpandPlayTogetherAnimator get the expand curve and those added
     * through setCollapsePlayTogetherAnimator get the collapse curve; the main button's rotation
     * uses rotationInterpolator.
     */
    static Interpolator collapseInterpolator;
    static Interpolator expandInterpolator;
    private static Interpolator rotationInterpolator;
    ActivityActionListener listener;
    private View mainButton;
    private int buttonMargin;
    private int menuWidth;
    /**
     * Number of children that measuring and layout look at: 1 after init, the full child count
     * after XML inflation, and one more for each addMenuItem call.
     */
    private int childCount;
    AnimatorSet expandAnimatorSet;
    AnimatorSet collapseAnimatorSet;
    /**
     * Guards expand and collapse, so calling either twice in a row starts its animation only once.
     */
    private boolean expanded;

    static {
        collapseInterpolator = new FastOutLinearInInterpolator();
        expandInterpolator = new LinearOutSlowInInterpolator();
        rotationInterpolator = new DecelerateInterpolator();
    }

    public FloatingActionMenu(Context context) {
        super(context);
        // Both sets must exist before init, which attaches the collapse listener and the rotations
        // to them; every constructor repeats these three steps.
        this.expandAnimatorSet = new AnimatorSet().setDuration(150L);
        this.collapseAnimatorSet = new AnimatorSet().setDuration(150L);
        this.expanded = false;
        this.init(context);
    }

    public FloatingActionMenu(Context context, AttributeSet set) {
        super(context, set);
        this.expandAnimatorSet = new AnimatorSet().setDuration(150L);
        this.collapseAnimatorSet = new AnimatorSet().setDuration(150L);
        this.expanded = false;
        this.init(context);
    }

    public FloatingActionMenu(Context context, AttributeSet set, int defStyleAttr) {
        super(context, set, defStyleAttr);
        this.expandAnimatorSet = new AnimatorSet().setDuration(150L);
        this.collapseAnimatorSet = new AnimatorSet().setDuration(150L);
        this.expanded = false;
        this.init(context);
    }

    @TargetApi(21)
    public FloatingActionMenu(Context context, AttributeSet set, int defStyleAttr, int defStyleRes) {
        super(context, set, defStyleAttr, defStyleRes);
        this.expandAnimatorSet = new AnimatorSet().setDuration(150L);
        this.collapseAnimatorSet = new AnimatorSet().setDuration(150L);
        this.expanded = false;
        this.init(context);
    }

    private void init(final Context context) {
        // getDimension returns pixels as a float; the cast drops the fraction.
        this.buttonMargin = (int)this.getResources().getDimension(R.dimen.floating_button_margin);
        this.collapseAnimatorSet.addListener(new CollapseAnimatorListener(this));
        // Passing this as root with attachToRoot false gives the button params from this class's
        // generateLayoutParams, a FloatingMenuAnimator, before addView makes it the first child.
        this.mainButton = LayoutInflater.from(context).inflate( R.layout.floating_button_primary, this, false);
        this.mainButton.setOnClickListener( new FloatingMenuToggleListener(this));
        this.addView(this.mainButton);
        // Counted from the start, so a menu built in code lays out its main button and items too.
        this.childCount = 1;
        final Property<View, Float> collapseProperty = View.ROTATION;
        // Collapse turns the main button back from 135 to 0 degrees; expand turns it from 0 to
        // 135, both with the decelerating curve.
        final float[] collapseValues = {135.0f, 0.0f};
        final ObjectAnimator collapseRotation = ObjectAnimator.ofFloat(this.mainButton, collapseProperty, collapseValues);
        final Property<View, Float> expandProperty = View.ROTATION;
        final float[] expandValues = {0.0f, 135.0f};
        final ObjectAnimator expandRotation = ObjectAnimator.ofFloat(this.mainButton, expandProperty, expandValues);
        collapseRotation.setInterpolator(FloatingActionMenu.rotationInterpolator);
        expandRotation.setInterpolator(FloatingActionMenu.rotationInterpolator);
        // play with no with or after clause makes the rotation start when the set starts, as do
        // the animators added later by the two setters.
        this.expandAnimatorSet.play(expandRotation);
        this.collapseAnimatorSet.play(collapseRotation);
    }

    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Width is the widest counted visible child plus a margin on each side. Height is the
        // summed heights plus one margin per child and one more, scaled by 12/10; the margins use
        // getChildCount, so gone and uncounted children still add one each. With a 56 px button,
        // two 40 px items and a 16 px margin: width 56 + 32 = 88, height (136 + 16 * 4) * 12 / 10
        // = 240.
        this.measureChildren(widthMeasureSpec, heightMeasureSpec);
        int maxWidth;
        int totalHeight = maxWidth = 0;
        for (int i = 0; i < this.childCount; ++i) {
            final View child = this.getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
                totalHeight += child.getMeasuredHeight();
            }
        }
        final int width = maxWidth + 2 * this.buttonMargin;
        // the height gets 20% extra room on top of the stacked items and margins
        final int height = (totalHeight + this.buttonMargin * (1 + this.getChildCount())) * 12 / 10;
        // Kept for onLayout, which centres everything on a column menuWidth wide at the right
        // edge.
        this.menuWidth = width;
        this.setMeasuredDimension(width, height);
    }

    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        // Coordinates are relative to this view, hence bottom - top; the main button's bottom sits
        // one margin above the bottom edge.
        final int buttonTop = bottom - top - this.mainButton.getMeasuredHeight() - this.buttonMargin;
        // centerX is half the measured width in from the right edge, so a menu given more width
        // than it measured keeps its column against the right side.
        final int centerX = right - left - this.menuWidth / 2;
        this.mainButton.layout(centerX - this.mainButton.getMeasuredWidth() / 2, buttonTop, centerX - this.mainButton.getMeasuredWidth() / 2 + this.mainButton.getMeasuredWidth(), buttonTop + this.mainButton.getMeasuredHeight());
        int nextBottom = buttonTop - this.buttonMargin;
        // the visible items are stacked upwards above the main button
        for (int i = this.childCount - 1; i >= 0; --i) {
            final View child = this.getChildAt(i);
            if (child != this.mainButton && child.getVisibility() != View.GONE) {
                final int childLeft = centerX - child.getMeasuredWidth() / 2;
                final int childTop = nextBottom - child.getMeasuredHeight();
                child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
                final float childHeight = child.getMeasuredHeight();
                // The cast relies on every child having got its params from the
                // generateLayoutParams overrides below.
                final FloatingMenuAnimator floatingMenuAnimator = (FloatingMenuAnimator)child.getLayoutParams();
                // Each item slides by its own height: translateOut goes from 0 to that height,
                // translateIn from that height back to 0.
                floatingMenuAnimator.translateOut.setFloatValues(0.0f, childHeight);
                floatingMenuAnimator.translateIn.setFloatValues(childHeight, 0.0f);
                // Delays step 30 ms per index in opposite orders. With three items and the main
                // button last (childCount 4), the item just above the button, index 2, gets an out
                // delay of 60 ms and an in delay of 0 ms; the top item, index 0, gets an out delay
                // of 0 ms and an in delay of 60 ms.
                floatingMenuAnimator.setOutStartDelay(30L * i);
                floatingMenuAnimator.setInStartDelay(30L * (-2 + (this.childCount - i)));
                floatingMenuAnimator.attachToView(child);
                nextBottom = childTop - this.buttonMargin;
            }
        }
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        // The main button was added in init before the XML children, so after inflation it is
        // child 0; onLayout still skips it by identity, not by index.
        this.childCount = this.getChildCount();
    }

    /**
     * All three overrides wrap the standard params in a FloatingMenuAnimator bound to this menu,
     * so onLayout can cast any child's params.
     */
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new FloatingMenuAnimator(this , super.generateDefaultLayoutParams());
    }

    public ViewGroup.LayoutParams generateLayoutParams(final AttributeSet attributeSet) {
        return new FloatingMenuAnimator(this , super.generateLayoutParams(attributeSet));
    }

    protected ViewGroup.LayoutParams generateLayoutParams(final ViewGroup.LayoutParams layoutParams) {
        return new FloatingMenuAnimator(this , super.generateLayoutParams(layoutParams));
    }

    public void setOnFloatingActionMenuListener(final ActivityActionListener listener) {
        this.listener = listener;
    }

    public final void addMenuItem(final View view) {
        // Inserts before the last counted child, so the main button of a menu with no XML children
        // stays last.
        this.addView(view, -1 + this.childCount);
        ++this.childCount;
    }

    public final void toggle() {
        if (this.expanded) {
            this.collapse();
            return;
        }
        this.expand();
    }

    public final void collapse() {
        // Starts the collapse set and cancels a running expand; nothing happens when the menu is
        // already collapsed.
        if (this.expanded) {
            this.expanded = false;
            this.collapseAnimatorSet.start();
            this.expandAnimatorSet.cancel();
        }
    }

    public final void expand() {
        // Cancels a running collapse before starting expand, so only one set drives the rotation.
        if (!this.expanded) {
            this.expanded = true;
            this.collapseAnimatorSet.cancel();
            this.expandAnimatorSet.start();
        }
    }

    public ImageView getMainButton() {
        // The root of the primary button layout must be an ImageView, or this cast throws
        // ClassCastException.
        return (ImageView)this.mainButton;
    }

    public void setExpandPlayTogetherAnimator(final ObjectAnimator objectAnimator) {
        // The animator's own interpolator is replaced, and because it is played with no ordering
        // and the set's duration applies to it, it runs alongside the rotation for 150 ms; each
        // call adds one more animator.
        objectAnimator.setInterpolator(FloatingActionMenu.expandInterpolator);
        this.expandAnimatorSet.play(objectAnimator);
    }

    public void setCollapsePlayTogetherAnimator(final ObjectAnimator objectAnimator) {
        objectAnimator.setInterpolator(FloatingActionMenu.collapseInterpolator);
        this.collapseAnimatorSet.play(objectAnimator);
    }
}

/*
 * Holds the eight property animators that move one floating-menu item in and out. Expand animators
 * raise alpha from 0.3 to 1 and scale from 0 to 1, collapse animators run the reverse, and both
 * groups animate translationY. setInStartDelay and setOutStartDelay delay each group as a whole.
 * attachToView points all eight at a view, and on its first call only it adds them to the menu's
 * expand and collapse sets together with the alpha listeners.
 */
package com.teltario.task.activity;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Being a LayoutParams subclass, an instance can be set as a view's layout parameters;
 * super(source) copies the given width and height.
 */
final class FloatingMenuAnimator extends android.view.ViewGroup.LayoutParams {
	final FloatingActionMenu menu;
	ObjectAnimator translateIn;
	private ObjectAnimator alphaIn;
	private ObjectAnimator scaleXIn;
	private ObjectAnimator scaleYIn;
	ObjectAnimator translateOut;
	private ObjectAnimator alphaOut;
	private ObjectAnimator scaleXOut;
	private ObjectAnimator scaleYOut;
	/**
	 * Keeps the sets from receiving another pair of alpha listeners on every later attachToView
	 * call.
	 */
	private boolean animationsStarted;

	public FloatingMenuAnimator(FloatingActionMenu menu,
			android.view.ViewGroup.LayoutParams source) {
		super(source);
		translateIn = new ObjectAnimator();
		alphaIn = new ObjectAnimator();
		scaleXIn = new ObjectAnimator();
		scaleYIn = new ObjectAnimator();
		translateOut = new ObjectAnimator();
		alphaOut = new ObjectAnimator();
		scaleXOut = new ObjectAnimator();
		scaleYOut = new ObjectAnimator();
		this.menu = menu;
		translateIn.setInterpolator(FloatingActionMenu.expandInterpolator);
		alphaIn.setInterpolator(FloatingActionMenu.expandInterpolator);
		scaleXIn.setInterpolator(FloatingActionMenu.expandInterpolator);
		scaleYIn.setInterpolator(FloatingActionMenu.expandInterpolator);
		translateOut.setInterpolator(FloatingActionMenu.collapseInterpolator);
		alphaOut.setInterpolator(FloatingActionMenu.collapseInterpolator);
		scaleXOut.setInterpolator(FloatingActionMenu.collapseInterpolator);
		scaleYOut.setInterpolator(FloatingActionMenu.collapseInterpolator);
		alphaOut.setProperty(View.ALPHA);
		// Collapse only fades to 0.3 while the scale goes to 0, so the item shrinks away rather
		// than fading out.
		alphaOut.setFloatValues(new float[] { 1.0F, 0.3F });
		alphaIn.setProperty(View.ALPHA);
		alphaIn.setFloatValues(new float[] { 0.3F, 1.0F });
		scaleXOut.setProperty(View.SCALE_X);
		scaleXOut.setFloatValues(new float[] { 1.0F, 0.0F });
		scaleYOut.setProperty(View.SCALE_Y);
		scaleYOut.setFloatValues(new float[] { 1.0F, 0.0F });
		scaleXIn.setProperty(View.SCALE_X);
		scaleXIn.setFloatValues(new float[] { 0.0F, 1.0F });
		scaleYIn.setProperty(View.SCALE_Y);
		scaleYIn.setFloatValues(new float[] { 0.0F, 1.0F });
		// The translation animators get a property but no values here, and unlike the others their
		// fields are package-visible.
		translateOut.setProperty(View.TRANSLATION_Y);
		translateIn.setProperty(View.TRANSLATION_Y);
	}

	public final void setInStartDelay(long delay) {
		alphaIn.setStartDelay(delay);
		translateIn.setStartDelay(delay);
		scaleXIn.setStartDelay(delay);
		scaleYIn.setStartDelay(delay);
	}

	public final void setOutStartDelay(long delay) {
		alphaOut.setStartDelay(delay);
		translateOut.setStartDelay(delay);
		scaleXOut.setStartDelay(delay);
		scaleYOut.setStartDelay(delay);
	}

	public final void attachToView(View view) {
		// Retargeting runs on every call, but the alpha listeners added below keep the view from
		// the first call.
		alphaOut.setTarget(view);
		translateOut.setTarget(view);
		scaleXOut.setTarget(view);
		scaleYOut.setTarget(view);
		alphaIn.setTarget(view);
		translateIn.setTarget(view);
		scaleXIn.setTarget(view);
		scaleYIn.setTarget(view);
		// The animators are added to the menu's animation sets only once
		if (!animationsStarted) {
			menu.collapseAnimatorSet.play(alphaOut);
			menu.collapseAnimatorSet.play(translateOut);
			menu.collapseAnimatorSet.play(scaleXOut);
			menu.collapseAnimatorSet.play(scaleYOut);
			menu.collapseAnimatorSet.addListener(new ShowAlphaListener(this, view));
			menu.expandAnimatorSet.play(alphaIn);
			menu.expandAnimatorSet.play(translateIn);
			menu.expandAnimatorSet.play(scaleXIn);
			menu.expandAnimatorSet.play(scaleYIn);
			menu.expandAnimatorSet.addListener(new HideAlphaListener(this, view));
			animationsStarted = true;
		}
	}
}

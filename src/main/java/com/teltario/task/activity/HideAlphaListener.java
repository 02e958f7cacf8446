/*
 * Added to the menu's expand set: it makes the item view fully transparent when expansion starts
 * and fully opaque again if expansion is cancelled. The end and repeat callbacks do nothing.
 */
package com.teltario.task.activity;

import android.animation.Animator;
import android.view.View;

final class HideAlphaListener implements Animator.AnimatorListener {
	final View targetView;
	final FloatingMenuAnimator animator;

	HideAlphaListener(FloatingMenuAnimator animator, View view) {
		this.animator = animator;
		targetView = view;
	}

	public final void onAnimationCancel(Animator animation) {
		targetView.setAlpha(1.0F);
	}

	public final void onAnimationEnd(Animator animation) {
	}

	public final void onAnimationRepeat(Animator animation) {
	}

	public final void onAnimationStart(Animator animation) {
		targetView.setAlpha(0.0F);
	}
}

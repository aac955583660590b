/*
 * Static helpers that show or hide views with short fade, scale and slide animations. Each sets
 * the visibility the view must end with around starting its animation, so the layout takes the new
 * state at once, and the slides share one private translation builder.
 */
package com.elranor.pad.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/** 先设定最终的显示状态，动画在此基础上播放 */
public class AnimationUtil {
	private static final int DURATION = 300;

	/** 显示后放大并淡出，结束时隐藏 */
	public static void scaleOut(View view) {
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new ScaleAnimation(1f, 2f, 1f, 2f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
		set.addAnimation(new AlphaAnimation(1f, 0f));
		// Twice the shared 300 ms, so this effect runs 600 ms. Set on the AnimationSet, it applies
		// to both the scale and the fade.
		set.setDuration(DURATION * 2);
		view.setVisibility(View.VISIBLE);
		view.startAnimation(set);
		view.setVisibility(View.GONE);
	}

	/** 淡入show，隐藏hide */
	public static void alphaIn(View show, View hide, int duration) {
		if (hide != null) {
			hide.setVisibility(View.GONE);
		}
		Animation animation = new AlphaAnimation(0f, 1f);
		animation.setDuration(duration);
		show.setVisibility(View.VISIBLE);
		show.startAnimation(animation);
	}

	/** hide向下滑出，再显示show */
	public static void translateToBelow(View hide, View show) {
		hide.startAnimation(slide(0f, 1f));
		hide.setVisibility(View.GONE);
		if (show != null) {
			show.setVisibility(View.VISIBLE);
		}
	}

	/** show向上滑入，隐藏hide */
	public static void translateToUp(View show, View hide) {
		if (hide != null) {
			hide.setVisibility(View.GONE);
		}
		show.setVisibility(View.VISIBLE);
		show.startAnimation(slide(1f, 0f));
	}

	public static void translateToBottom(View hide, View show) {
		translateToBelow(hide, show);
	}

	/**
	 * Y offsets are fractions of the view's own height: 0 is its laid-out place and 1 is one full
	 * height below. So slide(0, 1) drops the view out downwards and slide(1, 0) brings it up into
	 * place.
	 */
	private static Animation slide(float fromY, float toY) {
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, fromY,
				Animation.RELATIVE_TO_SELF, toY);
		animation.setDuration(DURATION);
		return animation;
	}
}

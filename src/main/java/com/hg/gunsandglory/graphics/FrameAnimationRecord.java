/*
 * Holds the frame indices for the poster, hole, body, head, both hands and smoke, plus a duration,
 * as one step of a frame animation.
 */
package com.hg.gunsandglory.graphics;

public class FrameAnimationRecord {
	
	public int mPosterFrame;
	public int mHoleFrame;

	public int mBodyFrame;
	public int mHeadFrame;

	public int mLeftHandFrame;
	public int mRightHandFrame;

	public int mSmokeFrame;
	
	public int mDuration;

	public FrameAnimationRecord(int p, int h, int b, int hd, int l, int r, int s, int d) {
		mPosterFrame = p;
		mHoleFrame = h;
		mBodyFrame = b;
		mHeadFrame = hd;
		mLeftHandFrame = l;
		mRightHandFrame = r;
		mSmokeFrame = s;
		mDuration = d;
	}
}

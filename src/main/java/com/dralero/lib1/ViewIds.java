/*
 * Each field copies one R.id value under the same name, so the tests reach the activity's views as
 * ViewIds.backPanel, ViewIds.adContainer and so on.
 */
package com.dralero.lib1;

/**
 * The view ids of the main layout that the code looks up, as aapt generates them.
 */
public final class ViewIds {
	public static final int rootLayout = R.id.rootLayout;
	public static final int overlayLayout = R.id.overlayLayout;
	public static final int freeLayout = R.id.freeLayout;
	/**
	 * At start the front panel shows and the back panel is invisible; a flip makes the back
	 * visible and the front gone, and a second flip swaps them again.
	 */
	public static final int frontPanel = R.id.frontPanel;
	public static final int backPanel = R.id.backPanel;
	public static final int rowFrame1 = R.id.rowFrame1;
	public static final int rowFrame2 = R.id.rowFrame2;
	public static final int rowFrame3 = R.id.rowFrame3;
	public static final int rowFrame4 = R.id.rowFrame4;
	public static final int rowFrame5 = R.id.rowFrame5;
	public static final int rowFrame6 = R.id.rowFrame6;
	public static final int rowFrame7 = R.id.rowFrame7;
	public static final int rowFrame8 = R.id.rowFrame8;
	public static final int rowFrame9 = R.id.rowFrame9;
	public static final int gallery = R.id.gallery;
	public static final int contentFrame = R.id.contentFrame;
	public static final int writerFrame = R.id.writerFrame;
	public static final int curlFrame = R.id.curlFrame;
	public static final int curlView = R.id.curlView;
	public static final int writerView = R.id.writerView;
	public static final int sideFrame = R.id.sideFrame;
	public static final int playButton = R.id.playButton;
	public static final int voiceButton = R.id.voiceButton;
	public static final int imageButton = R.id.imageButton;
	public static final int toggleButton = R.id.toggleButton;
	/**
	 * A click on this view turns the back panel over to the front again.
	 */
	public static final int flipArea = R.id.flipArea;
	public static final int previewImage = R.id.previewImage;
	/**
	 * The tests take the banner as this container's first child, and read its layout height as the
	 * strip that the back picture leaves free.
	 */
	public static final int adContainer = R.id.adContainer;
}

/*
 * Receives WriterImageView's size-ready event and the end of ink playback.
 */
package com.dralero.lib1;

public interface InkListener {
	void onViewReady(WriterImageView view);
	void onFinished();
}

/*
 * Two-stage callback: onPre, then onPos with SourceContent and an isNull flag.
 */
package vng.com.gtsdk.listener;

import vng.com.gtsdk.linkpreview.SourceContent;

public interface LinkPreviewCallback {
	void onPre();
	void onPos(SourceContent sourceContent, boolean isNull);
}

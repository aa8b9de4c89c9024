/*
 * Asks the container to capture a snapshot, passing the file name through unchanged.
 */
package com.dralanix.uniwebview

class CaptureSnapshotAction(private val fileName: String): (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.captureSnapshot(fileName)
    }
}

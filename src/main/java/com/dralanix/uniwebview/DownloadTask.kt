/*
 * Describes one download: its URL, a changeable file name and whether events are sent.
 */
package com.dralanix.uniwebview

data class DownloadTask(val url: String, var fileName: String, val shouldSendEvent: Boolean)

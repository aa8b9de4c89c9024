/*
 * Runs a parameterless function and stores its result in the shared reference before counting down
 * the latch, so a waiter can then read it.
 */
package com.dralanix.uniwebview

import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

internal class RunSyncTask(private val value: Ref.ObjectRef<Any?>, private val runner: () -> Any?, private val latch: CountDownLatch): () -> Unit {
    override fun invoke() {
        value.element = runner()
        latch.countDown()
    }
}

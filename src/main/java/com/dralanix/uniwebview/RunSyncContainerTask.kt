/*
 * Runs a container function and stores its result in the shared reference before counting down the
 * latch, so a thread waiting on the latch can read the value once it is released.
 */
package com.dralanix.uniwebview

import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

internal class RunSyncContainerTask(private val value: Ref.ObjectRef<Any?>, private val runner: (UniWebViewContainer) -> Any?, private val latch: CountDownLatch): (UniWebViewContainer) -> Unit{
    override fun invoke(container: UniWebViewContainer) {
        value.element = runner(container)
        latch.countDown()
    }
}

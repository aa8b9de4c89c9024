/*
 * Adapts lifecycle events to a GTLifecycleListener: a start event calls onMoveToForeground and a
 * stop event calls onMoveToBackground, and every other event is ignored. The optional
 * MethodCallsLogger decides whether each call goes through, so a receiver reached by more than one
 * adapter in the same dispatch is called once.
 */
package vng.com.gtsdk.core.helper;

import strings.lookup.StringLookup;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class GTLifecycleListener_LifecycleAdapter implements GeneratedAdapter {

    final GTLifecycleListener mReceiver;

    GTLifecycleListener_LifecycleAdapter(GTLifecycleListener receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // The receiver has no handler for every event, so the pass made for all-event handlers
        // does nothing.
        if (onAny) {
            return;
        }

        if (event == Lifecycle.Event.ON_START) {
            // With no logger the call always runs; otherwise approveCall lets it run only once for
            // this method name and call type 1.
            if (!hasLogger || logger.approveCall(StringLookup.lookup(363), 1)) {
                mReceiver.onMoveToForeground();
            }
        } else {
            if (event == Lifecycle.Event.ON_STOP) {
                if (!hasLogger || logger.approveCall(StringLookup.lookup(364), 1)) {
                    mReceiver.onMoveToBackground();
                }
            }
        }
    }
}

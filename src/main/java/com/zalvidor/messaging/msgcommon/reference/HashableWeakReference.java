/*
 * Weak reference whose equality and hash code follow the referent, so two references to equal
 * objects match, for example as map keys or set members.
 */
package com.zalvidor.messaging.msgcommon.reference;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

public class HashableWeakReference<T> extends WeakReference<T> {

    public HashableWeakReference(T referent) {
        super(referent);
    }

    public HashableWeakReference(T referent, ReferenceQueue<? super T> q) {
        super(referent, q);
    }

    @Override
    public int hashCode() {
        // A cleared reference hashes to 0, so its hash differs from the one it had while the
        // referent was alive.
        return get() == null ? 0 : get().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof WeakReference) {
            // Two cleared references are equal, and any WeakReference, not only this subclass, can
            // be compared.
            if (get() == null && (obj == null || ((WeakReference) obj).get() == null)) {
                return true;
            } else if (get() != null && obj != null && ((WeakReference) obj).get() != null) {
                return get().equals(((WeakReference) obj).get());
            }
        }
        return false;
    }
}

package app.fenleto.tv2

import java.lang.ref.WeakReference

/**
 * Weak reference to a [WeakTarget] that also keeps a strongly held [tag].
 */
class TaggedWeakReference(referent: WeakTarget, @JvmField val tag: Any?) : WeakReference<WeakTarget>(referent)

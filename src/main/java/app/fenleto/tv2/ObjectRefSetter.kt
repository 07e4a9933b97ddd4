/*
 * Stores each node it is called with in the shared ref and returns true, so the ref ends up
 * holding the latest node.
 */
package app.fenleto.tv2

import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

class ObjectRefSetter(val ref: Ref.ObjectRef<VisitedNode>) : Lambda<Boolean>(1),
    Function1<VisitedNode, Boolean> {
    override fun invoke(node: VisitedNode): Boolean {
        ref.element = node
        return true
    }
}

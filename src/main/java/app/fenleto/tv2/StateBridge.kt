package app.fenleto.tv2

typealias SemanticsReceiver = androidx.compose.ui.semantics.SemanticsPropertyReceiver

/** MultiCaseMapper kind 4 only checks that a receiver is given. */
typealias ReceiverScope = Any

/** MultiCaseMapper kind 5 passes any non-null value through. */
typealias Payload = Any

package app.fenleto.tv2

// Placeholders for bridge objects that the screens' issues define; delete this file at merge.
object RuntimeKit
object ContentKit
object MediaKit
object SemanticsKit
object UiDefaults
object UiUtils
object ComposeSupport

package app.fenleto.tv2


/** MultiCaseMapper kind 4 only checks that a receiver is given. */

/** MultiCaseMapper kind 5 passes any non-null value through. */

// Stand-in for the store's billing service, which this build does not have: every purchase answers unpaid.
package app.fenleto.tv2

object BillingService {
    /** Whether the purchase of the coins was paid. */
    fun purchase(coins: Int): Boolean = false
}

package unnamed

import co.solvaza.library.utils.getCurrencyCode
import com.android.billingclient.api.ProductDetails
import java.text.NumberFormat
import java.util.Currency

/**
 * Formats an amount in a product's currency.
 */
object PriceFormatUtils {
    // An unknown currency code gives the bare number.
    fun formatPricePerUnit(skuDetails: ProductDetails, pricePerUnit: Float): String {
        val format = NumberFormat.getCurrencyInstance()
        return try {
            format.currency = Currency.getInstance(skuDetails.getCurrencyCode())
            format.format(pricePerUnit)
        } catch (e: IllegalArgumentException) {
            NumberFormat.getInstance().format(pricePerUnit)
        }
    }
}

fun ProductDetails.formatPrice(price: Float): String = PriceFormatUtils.formatPricePerUnit(this, price)

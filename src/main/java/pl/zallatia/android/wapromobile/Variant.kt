/*
 * Maps the build flavor name to one of four application variants; any flavor other than the three
 * named ones, an unknown one included, gives the trader variant.
 */
package pl.zallatia.android.wapromobile

enum class ApplicationVariant {
    MobileTrader, MobileStorekeeper, MobileStocktakingBest, MobileStocktakingSoftlab
}

/**
 * Wariant aplikacji wynikający z flavoru builda.
 */
object Variant {
    @JvmStatic
    fun getVariant(): ApplicationVariant = when (BuildConfig.FLAVOR) {
        "magazynier" -> ApplicationVariant.MobileStorekeeper
        "inwentaryzacjabest" -> ApplicationVariant.MobileStocktakingBest
        "inwentaryzacjasoftlab" -> ApplicationVariant.MobileStocktakingSoftlab
        else -> ApplicationVariant.MobileTrader
    }
}

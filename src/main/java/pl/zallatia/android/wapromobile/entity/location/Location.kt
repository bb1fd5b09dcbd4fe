package pl.zallatia.android.wapromobile.entity.location

import ZallaTia.Common.Entity.Entity
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement

/**
 * Lokalizacja magazynowa; locationTypeId: 1 przejście, 2 zatoka, 3 lokalizacja, 4 regał, 5 półka.
 */
class Location(var locationId: Int?, var locationTypeId: Int?, var name: String?) : BasePersistanceEntityElement(Entity("Location"))

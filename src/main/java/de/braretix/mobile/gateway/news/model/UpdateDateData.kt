package de.braretix.mobile.gateway.news.model

import com.apollographql.apollo.api.Optional
import de.braretix.mobile.gateway.util.toEpochSecond
import java.util.Date

/**
 * A date to change: a null date clears it, while no UpdateDateData at all leaves it unchanged.
 */
data class UpdateDateData(
    val date: Date?,
) {

    companion object {
        /**
         * No data gives absent, which leaves the field alone; data with a null date gives
         * present(null), which clears it.
         */
        fun UpdateDateData?.toOptionalLong(): Optional<Long?> =
            if (this == null) Optional.absent() else Optional.present(date?.toEpochSecond())
    }
}

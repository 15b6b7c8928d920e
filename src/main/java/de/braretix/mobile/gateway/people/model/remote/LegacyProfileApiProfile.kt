package de.braretix.mobile.gateway.people.model.remote

import de.braretix.mobile.gateway.people.model.local.Birthday
import de.braretix.mobile.gateway.people.model.local.BirthdayVisibility

/**
 * A profile as the profile API shows it to the current user; visible is false where the user may
 * not see it. The birthday is the part its visibility shows, if any.
 */
data class LegacyProfileApiProfile(
    val id: String,
    val fullName: String,
    val firstName: String,
    val lastName: String,
    val title: String?,
    val additionalTitle: String?,
    val publicImageUrl: String?,
    val visible: Boolean,
    val deleted: Boolean,
    val blocked: Boolean,
    val active: Boolean,
    val birthday: Birthday?,
    val birthdayVisibility: BirthdayVisibility?,
    val profileAttributes: LegacyProfileApiAttributes?,
)

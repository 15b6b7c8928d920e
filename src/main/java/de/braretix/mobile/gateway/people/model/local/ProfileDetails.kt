/*
 * Builds the local profile model from a legacy remote profile, merging in precomputed permissions,
 * optional personal data and a URL built from the id. Personal data takes priority over the legacy
 * profile for the birthday and its visibility. A profile whose visible flag is false throws
 * ForbiddenException instead of producing a model.
 */
package de.braretix.mobile.gateway.people.model.local

import com.fasterxml.jackson.annotation.JsonProperty
import de.braretix.mobile.gateway.exception.ForbiddenException
import de.braretix.mobile.gateway.people.model.local.ProfileState.Companion.profileState
import de.braretix.mobile.gateway.people.model.remote.LegacyProfileApiProfile
import de.braretix.mobile.gateway.util.orEmptyIfDefaultImage

data class ProfileDetails(
    val id: String,
    val name: String,
    val firstName: String,
    val lastName: String,
    val title: String?,
    val additionalTitle: String?,
    val imageUrl: String,
    val state: ProfileState,
    @param:JsonProperty("allowed") @field:JsonProperty("allowed") val permissions: ProfilePermissions,
    val birthday: Birthday?,
    val birthdayVisibility: BirthdayVisibility,
    val url: String
) {

    companion object {

        /**
         * Callers must import this extension from the companion; getUrl receives the profile id
         * and its result is stored unchanged as url.
         */
        fun LegacyProfileApiProfile.toProfileDetails(
            profilePermissions: ProfilePermissions,
            personalData: ProfilePersonalData?,
            getUrl: (String) -> String
        ): ProfileDetails {
            return when (visible) {
                false -> throw ForbiddenException("User is not authorized to see profile with id: $id.")
                true -> ProfileDetails(
                    id = id,
                    name = fullName,
                    firstName = firstName,
                    lastName = lastName,
                    title = title,
                    additionalTitle = additionalTitle,
                    imageUrl = publicImageUrl.orEmpty().orEmptyIfDefaultImage(),
                    state = profileState,
                    permissions = profilePermissions,
                    birthday = personalData?.birthday ?: birthday,
                    birthdayVisibility = birthdayVisibility(this, personalData),
                    url = getUrl(id)
                )
            }
        }

        private fun birthdayVisibility(
            profile: LegacyProfileApiProfile,
            personalData: ProfilePersonalData?
        ): BirthdayVisibility {
            // Personal data carries a non-null visibility, so when it is present its value wins
            // even if it is NONE; NONE is used only when both sources lack one.
            return personalData?.visibility ?: profile.birthdayVisibility ?: BirthdayVisibility.NONE
        }

    }

}

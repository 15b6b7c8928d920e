// Stand-in back-end: the toro service's profile API and mobile people API, and the people API's
// name search, over the same profiles.
package de.braretix.stub.backend

import org.springframework.http.HttpStatus
import org.springframework.http.MediaType
import org.springframework.http.ResponseEntity
import org.springframework.web.bind.annotation.DeleteMapping
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.PutMapping
import org.springframework.web.bind.annotation.RequestBody
import org.springframework.web.bind.annotation.RequestParam
import org.springframework.web.bind.annotation.RestController
import org.springframework.web.multipart.MultipartFile
import org.springframework.web.server.ResponseStatusException
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.Date

data class ProfileSectionBody(val name: String, val type: String, val attributeBlocks: List<Map<String, List<String>>>)
data class ProfileAttributesBody(val sections: List<ProfileSectionBody>)
data class ProfileBody(
    val id: String,
    val fullName: String,
    val firstName: String,
    val lastName: String,
    val title: String?,
    val additionalTitle: String?,
    val publicImageUrl: String,
    val visible: Boolean,
    val deleted: Boolean,
    val blocked: Boolean,
    val active: Boolean,
    val birthday: BirthdayBody?,
    val birthdayVisibility: String,
    val profileAttributes: ProfileAttributesBody,
)
data class AttributeConfigurationBody(
    val name: String,
    val type: String,
    val required: Boolean,
    val multiple: Boolean,
    val maxLength: Int,
    val readOnly: Boolean,
    val values: List<String>,
)
data class SectionConfigurationBody(val name: String, val multiple: Boolean, val type: String, val attributes: List<AttributeConfigurationBody>)
data class ProfileConfigurationBody(
    val mayEditTitle: Boolean,
    val mayEditFirstName: Boolean,
    val mayEditLastName: Boolean,
    val mayEditAdditionalTitle: Boolean,
    val mayEditBirthday: Boolean,
    val sections: List<SectionConfigurationBody>,
)
data class PersonalDataBody(val birthdayDate: Date?, val birthdayVisibility: String?)
data class UpdatedProfileBody(val title: String?, val firstName: String, val lastName: String, val additionalTitle: String?)
data class MobileProfileDetailsBody(
    val id: String,
    val fullName: String,
    val firstName: String,
    val lastName: String,
    val title: String?,
    val additionalTitle: String?,
)
data class PeopleSearchRow(val id: String, val fullName: String, val publicImageUrl: String)
data class PeopleSearchPage(val rows: List<PeopleSearchRow>)

@RestController
class PeopleStub(private val caller: Caller) {

    private class Image(val contentType: String, val bytes: ByteArray)
    private class Profile(
        val id: String,
        var firstName: String,
        var lastName: String,
        var title: String? = null,
        var additionalTitle: String? = null,
        var birthdayDate: Date? = null,
        var birthdayVisibility: String = "NONE",
        val hidden: Boolean = false,
        val active: Boolean = true,
        val blocked: Boolean = false,
        val sections: Map<String, MutableList<Map<String, List<String>>>> = emptyMap(),
        var image: Image? = null,
    )

    private val sectionConfigurations = listOf(
        SectionConfigurationBody("contact", false, "DEFAULT", listOf(attribute("phone", "TEXT_PHONE"), attribute("room", "TEXT"))),
        SectionConfigurationBody("career", true, "CHRONOLOGY", listOf(attribute("position", "TEXT"), attribute("period", "MONTH_YEAR_PERIOD"))),
    )
    private val profiles = listOf(
        Profile(
            "profile-1", "Anna", "Berg", title = "Dr.", birthdayDate = dateOf(1990, 4, 3), birthdayVisibility = "DAY_AND_MONTH",
            sections = mapOf(
                "contact" to mutableListOf(mapOf("phone" to listOf("+49 30 1234"), "room" to listOf("2.14"))),
                "career" to mutableListOf(
                    mapOf("position" to listOf("Developer"), "period" to listOf("2015-01", "2019-12")),
                    mapOf("position" to listOf("Team lead"), "period" to listOf("2020-01")),
                ),
            ),
        ),
        Profile("profile-2", "Ben", "Roth", sections = mapOf("contact" to mutableListOf(mapOf("room" to listOf("1.02"))))),
        // seen only by herself
        Profile("profile-3", "Clara", "Wolf", hidden = true, active = false, blocked = true),
    ).associateBy { it.id }

    @GetMapping("$PROFILE_API/{profileId}")
    fun profile(@PathVariable profileId: String) = findProfile(profileId).toBody()

    @GetMapping("$PROFILE_API/{profileId}/attributes/{sectionName}")
    fun section(@PathVariable profileId: String, @PathVariable sectionName: String) =
        findProfile(profileId).sectionBodies().find { it.name == sectionName } ?: throw ResponseStatusException(HttpStatus.NOT_FOUND)

    /** The caller may edit only their own profile. */
    @GetMapping("$PROFILE_API/attributes/configuration/{profileId}")
    fun configuration(@PathVariable profileId: String): ProfileConfigurationBody {
        val own = findProfile(profileId).id == caller.profileId()
        return ProfileConfigurationBody(own, own, own, own, own, sectionConfigurations)
    }

    @PostMapping("$PROFILE_API/{profileId}/image")
    fun uploadImage(@PathVariable profileId: String, @RequestParam image: MultipartFile): ProfileBody {
        val profile = ownProfile(profileId)
        profile.image = Image(image.contentType ?: MediaType.APPLICATION_OCTET_STREAM_VALUE, image.bytes)
        return profile.toBody()
    }

    @DeleteMapping("$PROFILE_API/{profileId}/image")
    fun deleteImage(@PathVariable profileId: String): ProfileBody {
        val profile = ownProfile(profileId)
        profile.image = null
        return profile.toBody()
    }

    @GetMapping("$PROFILE_API/{profileId}/image")
    fun image(@PathVariable profileId: String): ResponseEntity<ByteArray> {
        val image = findProfile(profileId).image ?: throw ResponseStatusException(HttpStatus.NOT_FOUND)
        return ResponseEntity.ok().contentType(MediaType.parseMediaType(image.contentType)).body(image.bytes)
    }

    @GetMapping("$PROFILE_API/{profileId}/personal")
    fun personalData(@PathVariable profileId: String) = ownProfile(profileId).personalData()

    @PutMapping("$PROFILE_API/{profileId}/personal")
    fun updatePersonalData(@PathVariable profileId: String, @RequestBody body: PersonalDataBody): PersonalDataBody {
        val profile = ownProfile(profileId)
        profile.birthdayDate = body.birthdayDate
        profile.birthdayVisibility = body.birthdayVisibility ?: "NONE"
        return profile.personalData()
    }

    @DeleteMapping("$PROFILE_API/{profileId}/attributes/{sectionName}/{blockIndex}")
    fun deleteAttributeBlock(@PathVariable profileId: String, @PathVariable sectionName: String, @PathVariable blockIndex: Int) {
        val blocks = ownProfile(profileId).sections[sectionName]
        if (blocks == null || blockIndex !in blocks.indices) throw ResponseStatusException(HttpStatus.NOT_FOUND)
        blocks.removeAt(blockIndex)
    }

    @PutMapping("/toro/mobile/api/v1/people/{profileId}")
    fun updateProfile(@PathVariable profileId: String, @RequestBody body: UpdatedProfileBody): MobileProfileDetailsBody {
        val profile = ownProfile(profileId)
        profile.title = body.title
        profile.firstName = body.firstName
        profile.lastName = body.lastName
        profile.additionalTitle = body.additionalTitle
        return profile.run { MobileProfileDetailsBody(id, fullName(), firstName, lastName, title, additionalTitle) }
    }

    /** Finds profiles whose name holds the query, ignoring case; all of them without one. */
    @GetMapping("/people/search/names")
    fun searchNames(@RequestParam query: String?, @RequestParam offset: Int, @RequestParam limit: Int, @RequestParam type: String) =
        PeopleSearchPage(
            profiles.values.filter { type == "PROFILE" && it.fullName().contains(query.orEmpty(), ignoreCase = true) }
                .drop(offset).take(limit)
                .map { PeopleSearchRow(it.id, it.fullName(), it.imageUrl()) }
        )

    private fun findProfile(profileId: String) = profiles[profileId] ?: throw ResponseStatusException(HttpStatus.NOT_FOUND)

    private fun ownProfile(profileId: String) =
        findProfile(profileId).takeIf { it.id == caller.profileId() } ?: throw ResponseStatusException(HttpStatus.FORBIDDEN)

    private fun Profile.fullName() = "$firstName $lastName"

    private fun Profile.imageUrl() = if (image != null) "$PROFILE_API/$id/image" else "/toro/profile/images/default.png"

    private fun Profile.personalData() = PersonalDataBody(birthdayDate, birthdayVisibility)

    private fun Profile.sectionBodies() = sectionConfigurations.map { section ->
        ProfileSectionBody(section.name, section.type, sections[section.name].orEmpty().toList())
    }

    /** Others see the part of the birthday its visibility shows. */
    private fun Profile.toBody(): ProfileBody {
        val date = birthdayDate?.toInstant()?.atZone(ZoneOffset.UTC)?.toLocalDate()
        val birthday = when (birthdayVisibility) {
            "FULL_DATE" -> date?.let { BirthdayBody(it.dayOfMonth, it.monthValue, it.year) }
            "DAY_AND_MONTH" -> date?.let { BirthdayBody(it.dayOfMonth, it.monthValue, null) }
            else -> null
        }
        return ProfileBody(
            id, fullName(), firstName, lastName, title, additionalTitle, imageUrl(),
            visible = !hidden || id == caller.profileId(), deleted = false, blocked = blocked, active = active,
            birthday = birthday, birthdayVisibility = birthdayVisibility, profileAttributes = ProfileAttributesBody(sectionBodies()),
        )
    }

    companion object {
        private const val PROFILE_API = "/toro/profile/api/v1"

        private fun attribute(name: String, type: String) = AttributeConfigurationBody(name, type, false, false, 100, false, emptyList())

        private fun dateOf(year: Int, month: Int, day: Int) = Date.from(LocalDate.of(year, month, day).atStartOfDay().toInstant(ZoneOffset.UTC))
    }
}

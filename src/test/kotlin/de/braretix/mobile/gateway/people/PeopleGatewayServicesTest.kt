/*
 * Exercises the people gateway services directly, together with the pure mapping functions of the
 * people model. Every service call goes through inRequest, and the request that reaches the mock
 * backend is then checked for path, method, body and the forwarded just-token header, against
 * answers queued in call order. The remaining tests build LegacyProfileApiProfile or SearchResult
 * values in memory and check how details, profile state, birthday and edit permissions are
 * derived, with no backend call.
 */
package de.braretix.mobile.gateway.people

import com.fasterxml.jackson.databind.ObjectMapper
import de.braretix.mobile.gateway.GatewayTest
import de.braretix.mobile.gateway.exception.ForbiddenException
import de.braretix.mobile.gateway.people.model.local.Birthday
import de.braretix.mobile.gateway.people.model.local.BirthdayVisibility
import de.braretix.mobile.gateway.people.model.local.ProfileAttributeBlock
import de.braretix.mobile.gateway.people.model.local.ProfileAttributeBlock.ProfileAttribute
import de.braretix.mobile.gateway.people.model.local.ProfileAttributeConfiguration
import de.braretix.mobile.gateway.people.model.local.ProfileAttributeType
import de.braretix.mobile.gateway.people.model.local.ProfileConfiguration
import de.braretix.mobile.gateway.people.model.local.ProfileConfiguration.Companion.toProfileConfiguration
import de.braretix.mobile.gateway.people.model.local.ProfileDetails
import de.braretix.mobile.gateway.people.model.local.ProfileDetails.Companion.toProfileDetails
import de.braretix.mobile.gateway.people.model.local.ProfilePermissions.Companion.profilePermissionsOf
import de.braretix.mobile.gateway.people.model.local.ProfilePersonalData
import de.braretix.mobile.gateway.people.model.local.ProfilePersonalData.Companion.toProfilePersonalData
import de.braretix.mobile.gateway.people.model.local.ProfileSection
import de.braretix.mobile.gateway.people.model.local.ProfileSection.Companion.toProfileSections
import de.braretix.mobile.gateway.people.model.local.ProfileSectionConfiguration
import de.braretix.mobile.gateway.people.model.local.ProfileSectionType
import de.braretix.mobile.gateway.people.model.local.ProfileState
import de.braretix.mobile.gateway.people.model.local.ProfileState.Companion.profileState
import de.braretix.mobile.gateway.people.model.remote.LegacyMobilePeopleProfileDetails
import de.braretix.mobile.gateway.people.model.remote.LegacyMobilePeopleUpdatedProfileData
import de.braretix.mobile.gateway.people.model.remote.LegacyProfileApiProfile
import de.braretix.mobile.gateway.people.model.remote.LegacyProfilePersonalData
import de.braretix.mobile.gateway.people.model.remote.PeopleApiProfile
import de.braretix.mobile.gateway.people.service.LegacyMobilePeopleApiGatewayService
import de.braretix.mobile.gateway.people.service.LegacyProfileApiGatewayService
import de.braretix.mobile.gateway.people.service.PeopleApiGatewayService
import de.braretix.search.shared.model.SearchResult
import de.braretix.search.shared.model.SearchType
import okhttp3.mockwebserver.MockResponse
import org.assertj.core.api.Assertions.assertThat
import org.assertj.core.api.Assertions.assertThatThrownBy
import org.junit.jupiter.api.Test
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.mock.web.MockHttpServletRequest
import org.springframework.mock.web.MockMultipartFile
import org.springframework.web.context.request.RequestContextHolder
import org.springframework.web.context.request.ServletRequestAttributes

/**
 * The people gateway services have no controller: each call runs inside a request bound as the
 * servlet container binds it, whose headers the request-scoped WebClient forwards.
 */
class PeopleGatewayServicesTest : GatewayTest() {

    @Autowired
    lateinit var profiles: LegacyProfileApiGatewayService

    @Autowired
    lateinit var people: PeopleApiGatewayService

    @Autowired
    internal lateinit var mobilePeople: LegacyMobilePeopleApiGatewayService

    /**
     * Computed on first use and then reused, so the header bound in inRequest and the value
     * asserted on it are the same token.
     */
    private val token by lazy { token() }

    private fun <T> inRequest(call: () -> T): T {
        // RequestContextHolder keeps the request per thread, so the service call must run on this
        // same thread, inside call.
        RequestContextHolder.setRequestAttributes(ServletRequestAttributes(MockHttpServletRequest().apply { addHeader("just-token", token) }))
        // The finally block unbinds the request even when call throws, so no request stays bound
        // for later work on this thread.
        return try { call() } finally { RequestContextHolder.resetRequestAttributes() }
    }

    /**
     * The birthday has no year and is visible as DAY_AND_MONTH; of the two sections, career has no
     * attribute blocks.
     */
    private val profile = """{"id":"profile-1","fullName":"Anna Berg","firstName":"Anna","lastName":"Berg","title":"Dr.",
        "additionalTitle":null,"publicImageUrl":"/img/a.png","visible":true,"deleted":false,"blocked":false,"active":true,
        "birthday":{"day":3,"month":4,"year":null},"birthdayVisibility":"DAY_AND_MONTH","profileAttributes":{"sections":[
        {"name":"contact","type":"DEFAULT","attributeBlocks":[{"room":["2.14"]}]},{"name":"career","type":"CHRONOLOGY","attributeBlocks":[]}]}}"""

    /**
     * Matches the JSON fixture field by field but without attributes; later tests vary its flags
     * through copy.
     */
    private val anna = LegacyProfileApiProfile("profile-1", "Anna Berg", "Anna", "Berg", "Dr.", null, "/img/a.png", true, false, false, true,
        Birthday(3, 4, null), BirthdayVisibility.DAY_AND_MONTH, null)

    /**
     * Fixes the permissions to chat allowed and editing not allowed, and builds the last field
     * from the id, so profile-1 yields "people/profile-1".
     */
    private fun LegacyProfileApiProfile.details(personalData: ProfilePersonalData? = null) =
        toProfileDetails(profilePermissionsOf(canBeChattedWith = true, isEditProfileAllowed = false), personalData) { "people/$it" }

    @Test
    fun `a profile is read and mapped to its details`() {
        enqueueJson(profile)

        // The state is ACTIVE because the profile is active and neither deleted nor blocked.
        assertThat(inRequest { profiles.getProfile("profile-1") }.details()).isEqualTo(ProfileDetails("profile-1", "Anna Berg", "Anna", "Berg",
            "Dr.", null, "/img/a.png", ProfileState.ACTIVE, profilePermissionsOf(true, false), Birthday(3, 4, null),
            BirthdayVisibility.DAY_AND_MONTH, "people/profile-1"))

        val request = takeRequest()
        assertThat(request.path).isEqualTo("/profile/api/v1/profile-1")
        assertThat(request.getHeader("just-token")).isEqualTo(token)
    }

    @Test
    fun `the configuration is read and mapped`() {
        enqueueJson("""{"mayEditTitle":true,"mayEditFirstName":false,"mayEditLastName":true,"mayEditAdditionalTitle":false,"mayEditBirthday":true,
            "sections":[{"name":"career","multiple":true,"type":"CHRONOLOGY","attributes":[{"name":"period","type":"MONTH_YEAR_PERIOD",
            "required":true,"multiple":false,"maxLength":20,"readOnly":false,"values":[]}]}]}""")

        // The argument true becomes the first field of the configuration, and the five edit flags
        // of the answer follow it in order.
        assertThat(inRequest { profiles.getProfileConfiguration("profile-1") }.toProfileConfiguration(true)).isEqualTo(
            ProfileConfiguration(true, true, false, true, false, true, listOf(ProfileSectionConfiguration("career", true, ProfileSectionType.CHRONOLOGY,
                listOf(ProfileAttributeConfiguration("period", ProfileAttributeType.MONTH_YEAR_PERIOD, true, false, 20, false, emptyList())))))
        )

        assertThat(takeRequest().path).isEqualTo("/profile/api/v1/attributes/configuration/profile-1")
    }

    @Test
    fun `sections with blocks are mapped, one section is read, a profile without attributes has none`() {
        enqueueJson(profile)
        enqueueJson("""{"name":"career","type":"CHRONOLOGY","attributeBlocks":[{"position":["Dev"]}]}""")
        // Cutting the text before profileAttributes and closing the object gives a profile without
        // attributes, which maps to no sections.
        enqueueJson(profile.substringBefore(""","profileAttributes"""") + "}")

        // The single block of contact becomes block 0 with one attribute, and career, whose block
        // list is empty, does not appear.
        assertThat(inRequest { profiles.getProfileAttributes("profile-1") }.toProfileSections()).containsExactly(
            ProfileSection("contact", ProfileSectionType.DEFAULT, listOf(ProfileAttributeBlock(0, listOf(ProfileAttribute("room", listOf("2.14"))))))
        )
        // One section read on its own keeps its blocks as raw maps from attribute name to values.
        assertThat(inRequest { profiles.getProfileAttributeSection("profile-1", "career") }.attributeBlocks).containsExactly(mapOf("position" to listOf("Dev")))
        assertThat(inRequest { profiles.getProfileAttributes("profile-1") }.sections).isEmpty()

        // The first request was already covered by the profile test, so it is skipped; the third
        // is not taken.
        takeRequest()
        assertThat(takeRequest().path).isEqualTo("/profile/api/v1/profile-1/attributes/career")
    }

    @Test
    fun `personal data is read and updated`() {
        // The birthday date text is split into the day, month and year of Birthday, as the
        // expectation below shows.
        enqueueJson("""{"birthdayDate":"1990-04-03","birthdayVisibility":"FULL_DATE"}""")
        enqueueJson("""{"birthdayDate":null,"birthdayVisibility":"NONE"}""")

        assertThat(inRequest { profiles.getPersonalData("profile-1") }.toProfilePersonalData())
            .isEqualTo(ProfilePersonalData(Birthday(3, 4, 1990), BirthdayVisibility.FULL_DATE))
        // A null date maps to a null birthday while the visibility is kept.
        assertThat(inRequest { profiles.updatePersonalData("profile-1", LegacyProfilePersonalData(null, BirthdayVisibility.NONE)) }.toProfilePersonalData())
            .isEqualTo(ProfilePersonalData(null, BirthdayVisibility.NONE))

        assertThat(takeRequest().path).isEqualTo("/profile/api/v1/profile-1/personal")
        val update = takeRequest()
        assertThat(update.method).isEqualTo("PUT")
        // The null date is sent explicitly rather than left out.
        assertThat(update.body.readUtf8()).isEqualTo("""{"birthdayDate":null,"birthdayVisibility":"NONE"}""")
    }

    @Test
    fun `an image is uploaded as the part image and deleted, the default image shows as none`() {
        enqueueJson(profile.replace("/img/a.png", "/img/me.png"))
        // The delete answer carries the default image path, which details turns into an empty
        // image url.
        enqueueJson(profile.replace("/img/a.png", "/profile/images/default.png"))

        val uploaded = inRequest { profiles.updateUserImage("profile-1", MockMultipartFile("file", "me.png", "image/png", byteArrayOf(1, 2, 3))) }
        assertThat(uploaded.details().imageUrl).isEqualTo("/img/me.png")
        assertThat(inRequest { profiles.deleteUserImage("profile-1") }.details().imageUrl).isEmpty()

        val upload = takeRequest()
        assertThat(upload.method).isEqualTo("POST")
        assertThat(upload.path).isEqualTo("/profile/api/v1/profile-1/image")
        // The part the caller named file reaches the backend as image, keeping its filename.
        assertThat(upload.body.readUtf8()).contains("""name="image"; filename="me.png"""")
        val delete = takeRequest()
        assertThat(delete.method).isEqualTo("DELETE")
        assertThat(delete.path).isEqualTo("/profile/api/v1/profile-1/image")
    }

    @Test
    fun `an attribute block is deleted by its index`() {
        backend.enqueue(MockResponse())

        // The index is appended to the section path; the call's result is not checked.
        inRequest { profiles.deleteAttributeBlock("profile-1", "career", 1) }

        val request = takeRequest()
        assertThat(request.method).isEqualTo("DELETE")
        assertThat(request.path).isEqualTo("/profile/api/v1/profile-1/attributes/career/1")
    }

    @Test
    fun `profiles are suggested by name, without a query all of them`() {
        enqueueJson("""{"rows":[{"id":"profile-2","fullName":"Ben Roth","publicImageUrl":null}]}""")
        enqueueJson("""{"rows":[]}""")

        assertThat(inRequest { people.suggestProfiles("be", 0, 5) }).containsExactly(PeopleApiProfile("profile-2", "Ben Roth", null))
        inRequest { people.suggestProfiles(null, 5, 5) }

        // The gateway adds type=PROFILE and puts the query last; a null query is left out of the
        // path.
        assertThat(takeRequest().path).isEqualTo("/search/names?offset=0&limit=5&type=PROFILE&query=be")
        assertThat(takeRequest().path).isEqualTo("/search/names?offset=5&limit=5&type=PROFILE")
    }

    @Test
    fun `a profile is updated through the mobile people API`() {
        enqueueJson("""{"id":"profile-1","fullName":"Anna Lind","firstName":"Anna","lastName":"Lind","title":null,"additionalTitle":"PhD"}""")

        // The constructor takes title, first name, last name and additional title in that order,
        // and the null title is still sent.
        assertThat(inRequest { mobilePeople.updateProfile("profile-1", LegacyMobilePeopleUpdatedProfileData(null, "Anna", "Lind", "PhD")) })
            .isEqualTo(LegacyMobilePeopleProfileDetails("profile-1", "Anna Lind", "Anna", "Lind", null, "PhD"))

        val request = takeRequest()
        assertThat(request.method).isEqualTo("PUT")
        assertThat(request.path).isEqualTo("/mobile/api/v1/people/profile-1")
        // Comparing JSON trees makes the key order irrelevant, unlike the string comparisons in
        // the other tests.
        assertThat(ObjectMapper().readTree(request.body.readUtf8()))
            .isEqualTo(ObjectMapper().readTree("""{"title":null,"firstName":"Anna","lastName":"Lind","additionalTitle":"PhD"}"""))
    }

    @Test
    fun `a profile the user may not see is forbidden`() {
        // An invisible profile fails in the mapping itself, before any details are built.
        assertThatThrownBy { anna.copy(visible = false).details() }.isInstanceOf(ForbiddenException::class.java)
    }

    @Test
    fun `the profile state follows deleted, then blocked, then active, and the search fields`() {
        // Deleted wins over blocked; blocked alone gives BLOCKED while blocked and inactive gives
        // DEACTIVATED_BLOCKED, and inactive alone gives DEACTIVATED.
        assertThat(anna.copy(deleted = true, blocked = true).profileState).isEqualTo(ProfileState.DELETED)
        assertThat(anna.copy(blocked = true).profileState).isEqualTo(ProfileState.BLOCKED)
        assertThat(anna.copy(blocked = true, active = false).profileState).isEqualTo(ProfileState.DEACTIVATED_BLOCKED)
        assertThat(anna.copy(active = false).profileState).isEqualTo(ProfileState.DEACTIVATED)

        // Each field value is wrapped in a one-element list, the shape SearchResult fields take
        // here.
        fun search(vararg fields: Pair<String, String>) = SearchResult(SearchType.PROFILE, fields.associate { (key, value) -> key to listOf(value) })
        // TRUE counts as true, "no" counts as not true, and without a BLOCKED field there is no
        // state at all.
        assertThat(search("ACTIVE" to "TRUE", "BLOCKED" to "false").profileState).isEqualTo(ProfileState.ACTIVE)
        assertThat(search("ACTIVE" to "no", "BLOCKED" to "true").profileState).isEqualTo(ProfileState.DEACTIVATED_BLOCKED)
        assertThat(search("ACTIVE" to "true").profileState).isNull()
    }

    @Test
    fun `the birthday comes from the personal data before the profile`() {
        val personalData = ProfilePersonalData(Birthday(3, 4, 1990), BirthdayVisibility.FULL_DATE)

        // Personal data with a birthday replaces both the birthday and the visibility of the
        // profile.
        assertThat(anna.details(personalData).run { birthday to birthdayVisibility }).isEqualTo(personalData.birthday to BirthdayVisibility.FULL_DATE)
        // Without a birthday in the personal data the profile's birthday is kept, yet the personal
        // data's visibility NONE still wins.
        assertThat(anna.details(ProfilePersonalData(null, BirthdayVisibility.NONE)).run { birthday to birthdayVisibility })
            .isEqualTo(Birthday(3, 4, null) to BirthdayVisibility.NONE)
        // With no personal data, a null visibility on the profile becomes NONE.
        assertThat(anna.copy(birthdayVisibility = null).details().birthdayVisibility).isEqualTo(BirthdayVisibility.NONE)
    }

    @Test
    fun `no edit flag holds without the global edit flag`() {
        enqueueJson("""{"mayEditTitle":true,"mayEditFirstName":true,"mayEditLastName":true,"mayEditAdditionalTitle":true,"mayEditBirthday":true,"sections":[]}""")

        // Every field flag of the answer is true, yet with the global flag false every flag of the
        // configuration is false.
        assertThat(inRequest { profiles.getProfileConfiguration("profile-1") }.toProfileConfiguration(false))
            .isEqualTo(ProfileConfiguration(false, false, false, false, false, false, emptyList()))
    }
}

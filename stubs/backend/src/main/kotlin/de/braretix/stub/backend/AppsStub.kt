// Stand-in back-end: the toro context service's available apps and each profile's home screen apps.
package de.braretix.stub.backend

import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController

data class AvailableApp(
    val appId: String,
    val name: String,
    val url: String?,
    val icon: String?,
    val appColor: String?,
    val homeScreenAppColor: String?,
    val initialVisibility: String,
    val type: String,
)

@RestController
@RequestMapping("/toro/context/api/v1")
class AppsStub(private val caller: Caller) {

    private val apps = listOf(
        AvailableApp("APP,news", "News", null, "DRIVE_DOCUMENT,d0c00003", "#0055aa", "#e0ecff", "VISIBLE", "CORE"),
        AvailableApp("APP,drive", "Drive", null, null, "#007744", "#e0ffe8", "VISIBLE", "CORE"),
        AvailableApp("APP,wiki", "Wiki", null, null, "#774400", "#fff0e0", "INVISIBLE", "CORE"),
        AvailableApp("APP,people", "People", null, null, "#550077", "#f3e0ff", "FORCED", "CORE"),
        AvailableApp("APP,calendar", "Calendar", null, null, "#333333", "#eeeeee", "VISIBLE", "CORE"),
        AvailableApp("EXT,1", "Company news", "http://localhost:8080/toro/resource/html#/news/channel/1", null, null, "#ffeeaa", "VISIBLE", "EXTERNAL"),
        AvailableApp("EXT,2", "Website", "https://www.example.org", null, null, "#aaeeff", "INVISIBLE", "EXTERNAL"),
    )

    /** What each profile put on its home screen; a profile not listed has chosen nothing. */
    private val homeScreens = mapOf("profile-2" to listOf(listOf("APP,wiki", "EXT,2"), listOf("APP,news")))

    @GetMapping("/appConfig/availableApps")
    fun availableApps() = apps

    @GetMapping("/homeScreen/homeScreenApps")
    fun homeScreenApps() = homeScreens[caller.profileId()].orEmpty()
}

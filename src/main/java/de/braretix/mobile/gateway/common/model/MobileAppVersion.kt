package de.braretix.mobile.gateway.common.model

import de.braretix.mobile.gateway.exception.InvalidClientVersionException
import jakarta.servlet.http.HttpServletRequest
import org.slf4j.LoggerFactory
import org.springframework.http.HttpHeaders

/**
 * App version, extracted from the User-Agent header.
 *
 * @property client the app platform
 * @property versionCode the version code of the app, -1 if it cannot be parsed
 */
data class MobileAppVersion(
    val client: Client,
    val versionCode: Long,
) {
    /**
     * Minimum version code accepted by validate(); versions below it are rejected.
     */
    enum class Client(val minVersion: Long) {
        ANDROID(50300L),
        /**
         * In the iOS MMMmmmbbb encoding this is version 4.0.0.
         */
        IOS(4000000L),
        /**
         * Long.MIN_VALUE means validate() never rejects an unrecognised client.
         */
        UNKNOWN(Long.MIN_VALUE)
    }

    companion object {
        val UNKNOWN_CLIENT_VERSION = MobileAppVersion(Client.UNKNOWN, 0L)
        private val LOG = LoggerFactory.getLogger(MobileAppVersion::class.java)
        private val ANDROID_SOCIAL_VERSION_CODE_REGEX = """\bJustSocial/(\d+)\b.*\(Android/.*""".toRegex()
        private val IOS_SOCIAL_VERSION_CODE_REGEX = """\bJustSocial/(\d+\.\d+(?:\.\d+)?) Build/\d+ iOS/""".toRegex()
        private val IOS_SOCIAL_APP_VERSION_REGEX = "(\\d+)\\.(\\d+)(?:\\.(\\d+))?".toRegex()

        /**
         * Converts the given request User-Agent header into an [MobileAppVersion].
         */
        fun HttpServletRequest.toMobileAppVersion(): MobileAppVersion {
            // A missing User-Agent yields UNKNOWN, which always passes validate().
            val userAgent = getHeader(HttpHeaders.USER_AGENT) ?: return UNKNOWN_CLIENT_VERSION
            // The Android pattern is tried first; if it matches, the iOS pattern is never checked.
            findVersionCode(ANDROID_SOCIAL_VERSION_CODE_REGEX, userAgent)?.let { rawVersionCode ->
                return androidAppVersion(rawVersionCode)
            }

            findVersionCode(IOS_SOCIAL_VERSION_CODE_REGEX, userAgent)?.let { rawVersionCode ->
                return iosAppVersion(rawVersionCode)
            }

            // Agents matching neither pattern are treated as unknown and not rejected.
            return UNKNOWN_CLIENT_VERSION
        }

        /**
         * Constructs a [MobileAppVersion] for Android from versionString (e.g. "40260").
         */
        private fun androidAppVersion(versionString: String): MobileAppVersion {
            return try {
                // Digits too long for a Long throw NumberFormatException and fall back to -1.
                MobileAppVersion(Client.ANDROID, versionString.toLong())
            } catch (e: NumberFormatException) {
                LOG.warn("Android version code $versionString cannot be parsed as Long.")
                unknownAppVersion(Client.ANDROID)
            }
        }

        /**
         * -1 is below every platform minimum, so an unparseable version fails validate().
         */
        private fun unknownAppVersion(client: Client) = MobileAppVersion(client, -1)

        /**
         * Constructs a [MobileAppVersion] for iOS from versionString (e.g. "4.26.0").
         */
        private fun iosAppVersion(versionString: String): MobileAppVersion {
            val versionCodeGroups = IOS_SOCIAL_APP_VERSION_REGEX.find(versionString)?.groupValues
            // A match always yields four group values, three groups plus the whole match, so this
            // only rejects a failed match.
            if (versionCodeGroups == null || versionCodeGroups.size < 3) {
                LOG.warn("Version code \"$versionString\" cannot be parsed.")
                return unknownAppVersion(Client.IOS)
            }

            val majorVersionString = versionCodeGroups[1]
            val minorVersionString = versionCodeGroups[2]
            // An absent optional third group gives an empty string, so 4.26 is treated as 4.26.0.
            val bugfixVersionString = versionCodeGroups[3].ifBlank { "0" }

            // Format: MMMmmmbbb, three digits for each part (major, minor, bugfix)
            // e.g.: version 4.26.0 becomes 4_026_000, version 54.0.0 becomes 54_000_000
            return try {
                // For 4.26.0: 4 * 1_000_000 + 26 * 1_000 + 0 = 4_026_000.
                val versionCode = majorVersionString.toLong() * 1_000 * 1_000 +
                    minorVersionString.toLong() * 1_000 +
                    bugfixVersionString.toLong()
                MobileAppVersion(Client.IOS, versionCode)
            } catch (e: NumberFormatException) {
                LOG.warn("Version code \"$versionString\" cannot be parsed.")
                unknownAppVersion(Client.IOS)
            }
        }

        /**
         * @param regex pattern for a user-agent, must contain a matching group for the given user-agent
         * @param userAgent full user-agent header string
         * @return the version code part of the given User-Agent string, null if it doesn't match the regex
         */
        private fun findVersionCode(regex: Regex, userAgent: String): String? {
            // Blank captures are treated like no match, so the caller tries the next pattern.
            return regex.find(userAgent)?.groupValues?.get(1)?.takeIf { it.isNotBlank() }
        }
    }

    /**
     * Check if user needs to update their app to use the service.
     *
     * @throws InvalidClientVersionException if the app version is too old to access Just Social services.
     */
    fun validate() {
        // An unknown client passes here because its minimum is Long.MIN_VALUE.
        val versionCodeTooLow = versionCode < client.minVersion

        if (versionCodeTooLow) {
            throw InvalidClientVersionException(
                "The app version code is too low. Found version $versionCode, min version for $client is ${client.minVersion}"
            )
        }
    }
}

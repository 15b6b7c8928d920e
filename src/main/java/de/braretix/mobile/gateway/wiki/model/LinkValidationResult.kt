package de.braretix.mobile.gateway.wiki.model

/**
 * Which of the ids an article links to exist (valid) and which do not (invalid).
 */
data class LinkValidationResult(val validIds: Set<String>, val invalidIds: Set<String>)

/*
 * A closed set of link targets, each subclass fixing its ResolvedDesktopHashTargetType through the
 * superclass constructor, so type always matches the subclass. Targets without a parameter are
 * singleton objects. Targets that point at one item are data classes holding its id and compare by
 * value. A when over the subtypes can be exhaustive.
 */
package de.braretix.mobile.gateway.desktop.model

/**
 * The target a desktop link resolves to; type tells the app which screen to open.
 */
sealed class ResolvedDesktopHash(val type: ResolvedDesktopHashTargetType) {
    object Start : ResolvedDesktopHash(ResolvedDesktopHashTargetType.START)
    object NotificationCenter : ResolvedDesktopHash(ResolvedDesktopHashTargetType.NOTIFICATION_CENTER)
    /**
     * File and Folder carry the bare id string, not a DriveId wrapper.
     */
    data class File(val id: String) : ResolvedDesktopHash(ResolvedDesktopHashTargetType.FILE)
    data class Folder(val id: String) : ResolvedDesktopHash(ResolvedDesktopHashTargetType.FOLDER)
    object Shares : ResolvedDesktopHash(ResolvedDesktopHashTargetType.SHARES)
    object NewsFeed : ResolvedDesktopHash(ResolvedDesktopHashTargetType.NEWS_FEED)
    object NewsEvents : ResolvedDesktopHash(ResolvedDesktopHashTargetType.NEWS_EVENTS)
    object NewsChannels : ResolvedDesktopHash(ResolvedDesktopHashTargetType.NEWS_CHANNELS)
    data class NewsChannel(val id: String) : ResolvedDesktopHash(ResolvedDesktopHashTargetType.NEWS_CHANNEL)
    data class NewsPost(val id: String) : ResolvedDesktopHash(ResolvedDesktopHashTargetType.NEWS_POST)
    /**
     * Carries the post's id; its type is NEWS_COMMENTS.
     */
    data class NewsPostComments(val id: String) : ResolvedDesktopHash(ResolvedDesktopHashTargetType.NEWS_COMMENTS)
    object Wikis : ResolvedDesktopHash(ResolvedDesktopHashTargetType.WIKIS)
    object WikiSubscriptions : ResolvedDesktopHash(ResolvedDesktopHashTargetType.WIKI_SUBSCRIPTIONS)
    data class Wiki(val id: String) : ResolvedDesktopHash(ResolvedDesktopHashTargetType.WIKI)
    data class WikiChapter(val id: String) : ResolvedDesktopHash(ResolvedDesktopHashTargetType.WIKI_CHAPTER)
    /**
     * headingId may be null, in which case only the article id is given.
     */
    data class WikiArticle(val id: String, val headingId: String?) : ResolvedDesktopHash(ResolvedDesktopHashTargetType.WIKI_ARTICLE)
    data class Profile(val id: String) : ResolvedDesktopHash(ResolvedDesktopHashTargetType.PROFILE)
    /**
     * UserGroup reports PEOPLE_GROUP as its type, so the class and enum names differ.
     */
    data class UserGroup(val id: String) : ResolvedDesktopHash(ResolvedDesktopHashTargetType.PEOPLE_GROUP)
    object PeopleGroups : ResolvedDesktopHash(ResolvedDesktopHashTargetType.PEOPLE_GROUPS)
    object PeopleUsers : ResolvedDesktopHash(ResolvedDesktopHashTargetType.PEOPLE_USERS)
    object PeopleBirthdays : ResolvedDesktopHash(ResolvedDesktopHashTargetType.PEOPLE_BIRTHDAYS)
    /**
     * Chat is keyed by conversationId instead of id, unlike the other data classes.
     */
    data class Chat(val conversationId: String) : ResolvedDesktopHash(ResolvedDesktopHashTargetType.CHAT)
    /**
     * Unsupported reports NOT_SUPPORTED as its type.
     */
    object Unsupported : ResolvedDesktopHash(ResolvedDesktopHashTargetType.NOT_SUPPORTED)
}

/*
 * Lists the kinds of target a desktop hash can point to, covering start, drive, people, wiki, news
 * and chat, with NOT_SUPPORTED as a fallback.
 */
package de.braretix.mobile.gateway.desktop.model

enum class ResolvedDesktopHashTargetType {
    START,
    PROFILE,
    PEOPLE_GROUP,
    PEOPLE_GROUPS,
    PEOPLE_USERS,
    PEOPLE_BIRTHDAYS,
    FILE,
    FOLDER,
    SHARES,
    NOTIFICATION_CENTER,
    WIKIS,
    WIKI_SUBSCRIPTIONS,
    WIKI,
    WIKI_CHAPTER,
    WIKI_ARTICLE,
    NEWS_CHANNEL,
    NEWS_CHANNELS,
    NEWS_COMMENTS,
    NEWS_EVENTS,
    NEWS_FEED,
    NEWS_POST,
    CHAT,
    NOT_SUPPORTED
}

package de.braretix.mobile.gateway.news.generated.type

import com.apollographql.apollo.api.Optional

/**
 * Input to update an existing event.
 *
 * @param startDate Updated start date of the event.
 * @param endDate Updated end date of the event.
 * @param attendanceEnabled Enables or disables attendance features.
 * @param maxAttendees Updated maximum number of attendees.
 * @param removeMaxAttendees When true, removes the attendee limit.
 */
public data class UpdateEventInput(
  public val startDate: Optional<Long?> = Optional.Absent,
  public val endDate: Optional<Long?> = Optional.Absent,
  public val attendanceEnabled: Optional<Boolean?> = Optional.Absent,
  public val maxAttendees: Optional<Int?> = Optional.Absent,
  public val removeMaxAttendees: Optional<Boolean?> = Optional.Absent,
)

/*
 * Event input needing startDate and endDate as Longs; the attendance options stay omitted unless
 * set, and only maxAttendees accepts null.
 */
package de.braretix.mobile.gateway.news.generated.type

import com.apollographql.apollo.api.Optional

public data class AddEventInput(
  public val startDate: Long,
  public val endDate: Long,
  public val attendanceEnabled: Optional<Boolean> = Optional.absent(),
  public val maxAttendees: Optional<Int?> = Optional.absent(),
)

/*
 * Captures List<AttendanceLocation> as a Gson type so GetAttendanceGroupTask can parse each
 * group's address string into a typed list of locations.
 */
package com.obvaren.emicall.account;

import com.obvaren.emicall.models.AttendanceLocation;
import com.google.gson.reflect.TypeToken;

import java.util.List;

final class AttendanceLocationListType extends TypeToken<List<AttendanceLocation>> {
    final GetAttendanceGroupTask owner;

    AttendanceLocationListType(GetAttendanceGroupTask getAttendanceGroupTask) {
        owner = getAttendanceGroupTask;
    }
}

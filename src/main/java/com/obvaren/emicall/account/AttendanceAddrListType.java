/*
 * Captures the generic type List<AttendanceAddr> so Gson can rebuild an attendance group's Wi-Fi
 * address list.
 */
package com.obvaren.emicall.account;

import com.obvaren.emicall.models.AttendanceAddr;
import com.google.gson.reflect.TypeToken;

import java.util.List;

final class AttendanceAddrListType extends TypeToken<List<AttendanceAddr>> {
    final GetAttendanceGroupTask owner;

    AttendanceAddrListType(GetAttendanceGroupTask getAttendanceGroupTask) {
        owner = getAttendanceGroupTask;
    }
}

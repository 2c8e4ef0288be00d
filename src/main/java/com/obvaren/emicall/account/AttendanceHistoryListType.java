/*
 * Captures List<AttendanceHistory> as a Gson type so WorkHistoryTask can parse the work-history
 * reply into a typed list.
 */
package com.obvaren.emicall.account;

import com.obvaren.emicall.models.AttendanceHistory;
import com.google.gson.reflect.TypeToken;

import java.util.List;

final class AttendanceHistoryListType extends TypeToken<List<AttendanceHistory>> {
    final WorkHistoryTask owner;

    AttendanceHistoryListType(WorkHistoryTask workHistoryTask) {
        owner = workHistoryTask;
    }
}

/*
 * Builds fixed attendance test data: one empty attendance group, plus two history records, one
 * with only a work-start check-in time and one with only a work-off time.
 */
package com.obvaren.emicall.models;

import java.util.ArrayList;
import java.util.List;

public class Mock {
    public static final List<AttendanceGroup> getAttendanceGroup() {
        List<AttendanceGroup> groups = new ArrayList<>();
        AttendanceGroup ag = new AttendanceGroup();
        AttendanceWorkPlan plan = new AttendanceWorkPlan();
        groups.add(ag);

        return groups;
    }

    /**
     * Each record sets just one check-in field, so the start and off cases can be displayed
     * separately.
     */
    public static List<AttendanceHistory> getAttendanceRecord() {
        List<AttendanceHistory> records = new ArrayList<>();

        // test data
        AttendanceHistory ah = new AttendanceHistory();
        ah.setCheckin_work_start("2016-08-12 08:07:18");
        records.add(ah);
        AttendanceHistory ah1 = new AttendanceHistory();
        ah1.setCheckin_work_off("2016-08-12 08:07:18");
        records.add(ah1);

        return records;
    }
}

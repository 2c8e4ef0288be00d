/*
 * Serializable work plan made of a list of work-time entries, each with a day value and work start
 * and off times as Strings. The getter returns the list reference itself, so a caller's changes to
 * it show up in the plan.
 */
package com.obvaren.emicall.models;

import java.io.Serializable;
import java.util.List;

public class AttendanceWorkPlan implements Serializable{
	private List<WorkTimeBean> work_time;
	
	public List<WorkTimeBean> getWork_time() {
		return work_time;
	}

	public void setWork_time(List<WorkTimeBean> work_time) {
		this.work_time = work_time;
	}

	/**
	 * Being static, each entry holds no reference to an enclosing plan and serializes on its own.
	 */
	public static class WorkTimeBean implements Serializable{
		private String h_day;
		private String work_start;
		private String work_off;
		public String getH_day() {
			return h_day;
		}
		public void setH_day(String h_day) {
			this.h_day = h_day;
		}
		public String getWork_start() {
			return work_start;
		}
		public void setWork_start(String work_start) {
			this.work_start = work_start;
		}
		public String getWork_off() {
			return work_off;
		}
		public void setWork_off(String work_off) {
			this.work_off = work_off;
		}
		
	}
}

/*
 * Immutable row of the calendar table, built by DataHelper.getCalendarItemFromEventRef. start and
 * end come from millisecond columns, and desc1 is the text that DataHelper.getATMString puts in
 * place of {className}.
 */
package com.pelnobex.campusm.calendar;

import java.util.Date;

/**
 * One class or event of the calendar.
 */
public class CalendarItem {

	private final String eventRef;
	private final String locCode;
	private final String desc1;
	private final Date start;
	private final Date end;

	public CalendarItem(String eventRef, String locCode, String desc1, Date start, Date end) {
		this.eventRef = eventRef;
		this.locCode = locCode;
		this.desc1 = desc1;
		this.start = start;
		this.end = end;
	}

	public String getEventRef() {
		return eventRef;
	}

	public String getLocCode() {
		return locCode;
	}

	public String getDesc1() {
		return desc1;
	}

	public Date getStart() {
		return start;
	}

	public Date getEnd() {
		return end;
	}
}

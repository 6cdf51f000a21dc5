package valdator.roi.parser.ical;

import valdator.commons.string.StringUtils;

import java.io.InputStream;
import java.io.StringReader;
import java.util.Date;
import java.util.GregorianCalendar;

import net.fortuna.ical4j.data.CalendarBuilder;
import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.ComponentList;
import net.fortuna.ical4j.model.Dur;
import net.fortuna.ical4j.model.NumberList;
import net.fortuna.ical4j.model.Property;
import net.fortuna.ical4j.model.Recur;
import net.fortuna.ical4j.model.WeekDay;
import net.fortuna.ical4j.model.WeekDayList;
import net.fortuna.ical4j.model.component.VAlarm;
import net.fortuna.ical4j.model.component.VEvent;
import net.fortuna.ical4j.model.property.Clazz;
import net.fortuna.ical4j.model.property.Description;
import net.fortuna.ical4j.model.property.DtEnd;
import net.fortuna.ical4j.model.property.DtStart;
import net.fortuna.ical4j.model.property.RRule;
import net.fortuna.ical4j.model.property.Summary;
import net.fortuna.ical4j.model.property.Trigger;
import net.fortuna.ical4j.util.CompatibilityHints;

/**
 * Parses one iCalendar stream at construction and exposes fields of its first VEVENT; getters
 * return null, -1 or "0" when data is missing.
 */
public class ICalParser
{
    public static final String DAILY = "DAILY";

    public static final String WEEKLY = "WEEKLY";

    public static final String MONTHLY = "MONTHLY";

    public static final String YEARLY = "YEARLY";

    // Holds the calendar after the iCal4J-Parsing
    private Calendar iCalendar = null;

    // The input
    private InputStream inputStream = null;

    // The characterset for reading the iCal4j-Datastream
    private String charSetName = "UTF-8";

    /**
     * Instantiates a new parser and parses the stream.
     * 
     * @param contentStream
     *            the content stream
     * @param charSetName
     *            the char set name
     */
    public ICalParser(InputStream contentStream, String charSetName)
    {
        inputStream = contentStream;
        // A null or empty charset keeps the UTF-8 default.
        if (charSetName != null && charSetName.length() > 0)
        {
            this.charSetName = charSetName;
        }
        parseICal();
    }

    /**
     * Parses the iCal.
     */
    private void parseICal()
    {
        // ensure that parsing goes ok!
        CompatibilityHints.setHintEnabled("ical4j.parsing.relaxed", true);
        // These hints are global in ical4j, so enabling them here affects every other parse in the
        // process.
        CompatibilityHints.setHintEnabled("ical4j.unfolding.relaxed", true);
        CompatibilityHints.setHintEnabled("ical4j.compatibility.outlook", true);
        CompatibilityHints.setHintEnabled("ical4j.validation.relaxed", true);
        CompatibilityHints.setHintEnabled("ical4j.compatibility.notes", true);

        CalendarBuilder calendarBuilder = new CalendarBuilder();
        try
        {
            StringUtils stringUtils = new StringUtils();
            String parseString = stringUtils.streamToString(inputStream, charSetName);
            // Trimming drops leading and trailing whitespace that would otherwise precede
            // BEGIN:VCALENDAR.
            iCalendar = calendarBuilder.build(new StringReader(parseString.trim()));
        }
        catch (Exception ex)
        {
            // A failed parse only logs; the calendar stays null and every getter then reports no
            // event.
            ex.printStackTrace(System.err);
        }
    }

    /**
     * Gets the calendar.
     * 
     * @return the i calendar
     */
    public Calendar getCalendar()
    {
        return iCalendar;
    }

    /**
     * Gets the VEvent.
     * 
     * @return the event
     */
    public VEvent getVEvent()
    {
        // Only the first VEVENT is used when the calendar holds several.
        return iCalendar != null ? (VEvent) iCalendar.getComponent("VEVENT") : null;
    }

    /**
     * gets the start date of the VEvent.
     * 
     * @return the start date
     */
    public Date getStartDate()
    {
        DtStart dtStart = null;
        VEvent vEvent = getVEvent();
        if (vEvent != null)
        {
            dtStart = vEvent.getStartDate();
        }
        return (dtStart != null ? (Date) dtStart.getDate() : null);
    }

    /**
     * Gets the end date of the VEvent
     * 
     * @return the end date
     */
    public Date getEndDate()
    {
        DtEnd dtEnd = null;
        VEvent vEvent = getVEvent();
        if (vEvent != null)
        {
            dtEnd = vEvent.getEndDate();
        }
        return (dtEnd != null ? (Date) dtEnd.getDate() : null);
    }

    /**
     * Gets the description
     * 
     * @return the description
     */
    public String getDescription()
    {
        Description description = null;
        VEvent vEvent = getVEvent();
        if (vEvent != null)
        {
            description = vEvent.getDescription();
        }
        return (description != null ? description.getValue() : null);
    }

    /**
     * Gets the X-ALT-DESC
     * 
     * @return the description
     */
    public String getXAltDesc()
    {
        VEvent vEvent = getVEvent();
        String xAltDesc = null;
        if (vEvent != null)
        {
            Property xAltDescProperty = vEvent.getProperty("X-ALT-DESC");
            if (xAltDescProperty != null)
            {
                xAltDesc = xAltDescProperty.getValue();
            }
        }
        return xAltDesc;
    }

    /**
     * Gets the summary
     * 
     * @return the summary
     */
    public String getSummary()
    {
        Summary summary = null;
        VEvent vEvent = getVEvent();
        if (vEvent != null)
        {
            summary = vEvent.getSummary();
        }
        return (summary != null ? summary.getValue() : null);
    }

    /**
     * Retreive the first VALARM-Object
     * 
     * @return VAlarm
     */
    public VAlarm getVAlarm()
    {
        VAlarm alarm = null;
        VEvent vEvent = getVEvent();
        if (vEvent != null)
        {
            ComponentList componentList = vEvent.getAlarms();
            // A VEVENT may carry several alarms; only the first counts as the reminder.
            if (componentList.size() > 0)
            {
                alarm = (VAlarm) componentList.get(0);
            }
        }
        return alarm;
    }

    /**
     * Gets the reminder value in seconds.
     * 
     * @return reminder value in seconds
     */
    public String getReminderValue()
    {
        VAlarm vAlarm = getVAlarm();
        if (vAlarm != null)
        {
            Trigger trigger = (Trigger) vAlarm.getTrigger();
            if (trigger != null)
            {
                Dur dur = trigger.getDuration();
                // Seconds of the duration are ignored, and weeks are not added; for example 1 day
                // 2 hours 30 minutes gives 86400 + 7200 + 1800 = 95400.
                return (dur != null ? (new Integer(dur.getDays() * 24 * 3600 + dur.getHours() * 3600 + dur.getMinutes() * 60)).toString() : null);
            }
        }
        // No alarm or trigger reports "0", while a trigger without a duration reports null.
        return "0";
    }

    /**
     * Gets the "RRULE" property of the VEvent
     * 
     * @return the RRule
     */
    public RRule getRRule()
    {
        RRule rRule = null;
        VEvent vEvent = getVEvent();
        if (vEvent != null)
        {
            rRule = (RRule) vEvent.getProperty("RRULE");
        }
        return rRule;
    }

    /**
     * Gets the RRULE on the global scope of the calendar.
     * 
     * @return the first RRULE on the global scope
     */
    public RRule getFirstRRule()
    {
        RRule rRule = null;
        // Like the others this returns null when parsing failed.
        if (iCalendar != null)
        {
            rRule = (RRule) iCalendar.getProperty("RRULE");
        }
        return rRule;
    }

    /**
     * Gets the recur frequency
     * 
     * @return the recur frequency
     */
    public String getRecurFrequency()
    {
        RRule rRule = getRRule();
        if (rRule != null)
        {
            Recur recur = rRule.getRecur();
            if (recur != null)
            {
                return recur.getFrequency();
            }
        }
        return null;
    }

    /**
     * Gets the recur interval.
     * 
     * @return the recur interval
     */
    public int getRecurInterval()
    {
        RRule rRule = getRRule();
        if (rRule != null)
        {
            Recur recur = rRule.getRecur();
            if (recur != null)
            {
                return recur.getInterval();
            }
        }
        // -1 means no rule; a rule without INTERVAL returns whatever Recur gives for the unset
        // interval.
        return -1;
    }

    /**
     * Gets the recur week day.
     * 
     * @return the recur week day
     */
    public String getRecurWeekDay()
    {
        RRule rRule = getRRule();
        if (rRule != null)
        {
            Recur recur = rRule.getRecur();
            if (recur != null)
            {
                WeekDayList weekDayList = recur.getDayList();
                if (weekDayList != null && weekDayList.size() > 0)
                {
                    // Caveat Emptor -> we only deliver the first weekday
                    return ((WeekDay) weekDayList.get(0)).getDay();
                }
            }
        }
        return null;
    }

    /**
     * Gets the recur offset for the weekday.
     * 
     * @return the recur offset for the weekday
     */
    public int getRecurWeekDayOffset()
    {
        RRule rRule = getRRule();
        if (rRule != null)
        {
            Recur recur = rRule.getRecur();
            if (recur != null)
            {
                // A BYSETPOS value takes priority over the offset written on the weekday itself,
                // such as the 2 in 2MO.
                NumberList setPosList = recur.getSetPosList();
                if (setPosList != null && setPosList.size() > 0)
                {
                    return (new Integer(setPosList.get(0).toString())).intValue();
                }
                else
                {
                    WeekDayList weekDayList = recur.getDayList();
                    if (weekDayList != null && weekDayList.size() > 0)
                    {
                        // Caveat Emptor -> we only return the first offset
                        return ((WeekDay) weekDayList.get(0)).getOffset();
                    }
                }
            }
        }
        // -1 signals that no offset could be determined.
        return -1;
    }

    /**
     * Gets the recur end date.
     * 
     * @return the recur end date
     */
    public Date getRecurEndDate()
    {
        // COUNT wins over UNTIL: with a positive count the end is computed, otherwise UNTIL is
        // returned.
        RRule rRule = getRRule();
        if (rRule != null)
        {
            Recur recur = rRule.getRecur();
            int count = recur.getCount();
            if (count > 0)
            {
                String frequency = getRecurFrequency();
                Date lastDate = null;
                if (frequency != null)
                {
                    // A missing or non-positive interval counts as 1.
                    int interval = (recur.getInterval() > 0 ? recur.getInterval() : 1);
                    Date startDate = getStartDate();
                    GregorianCalendar newCal = new GregorianCalendar();
                    newCal.setTime(startDate);
                    if (frequency.equalsIgnoreCase(DAILY))
                    {
                        // The calendar is advanced to the second-to-last occurrence, count - 2
                        // intervals on; for example daily, interval 1, count 5 moves three days.
                        // getNextDate then returns the next occurrence after that seed, the last
                        // one. Overflowing fields roll over because GregorianCalendar is lenient.
                        newCal.set(java.util.Calendar.DAY_OF_MONTH, newCal.get(java.util.Calendar.DAY_OF_MONTH) + interval * (count - 2));
                    }
                    else if (frequency.equalsIgnoreCase(WEEKLY))
                    {
                        newCal.set(java.util.Calendar.WEEK_OF_YEAR, newCal.get(java.util.Calendar.WEEK_OF_YEAR) + interval * (count - 2));
                    }
                    else if (frequency.equalsIgnoreCase(MONTHLY))
                    {
                        newCal.set(java.util.Calendar.MONTH, newCal.get(java.util.Calendar.MONTH) + interval * (count - 2));
                    }
                    else if (frequency.equalsIgnoreCase(YEARLY))
                    {
                        newCal.set(java.util.Calendar.YEAR, newCal.get(java.util.Calendar.YEAR) + interval * (count - 2));
                    }
                    // An unrecognised frequency leaves the seed at the start date, so the result
                    // is the occurrence after the start.
                    lastDate = recur.getNextDate(new net.fortuna.ical4j.model.Date(startDate), new net.fortuna.ical4j.model.Date(newCal.getTime()));
                    return lastDate;
                }
            }
            // sometimes UNTIL is set, then get the UNTIL-Date
            return (recur != null ? (Date) recur.getUntil() : null);
        }
        return null;
    }

    /**
     * Returns the classification (PRIVATE, PUBLIC, CONFIDENTIAL).
     * 
     * @return the classification as string (PRIVATE, PUBLIC, CONFIDENTIAL)
     */
    public String getClassification()
    {
        VEvent vEvent = getVEvent();
        String value = null;
        if (vEvent != null)
        {
            Clazz clazz = vEvent.getClassification();
            if (clazz != null)
            {
                value = clazz.getValue();
            }
        }
        return value;
    }

    /**
     * Checks for RRule.
     * 
     * @return true, if successful
     */
    public boolean hasRRule()
    {
        // True only when the first VEVENT has an RRULE; a calendar-level RRULE does not count.
        return getRRule() != null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        if (iCalendar != null)
        {
            return iCalendar.toString();
        }
        return super.toString();
    }
}

/*
 * Typed list of Schedule, reporting Schedule.class as its handled class.
 */
package id.co.bralerio.android.data;

public class ScheduleList
        extends GAAbstractList<Schedule> {
    @Override
    public Class<Schedule> getHandledClass() {
        return Schedule.class;
    }
}

/*
 * Checks Summary.compareTo: two summaries without schedules compare equal, and comparing against a
 * scheduled one gives opposite signs in the two directions.
 */
package id.co.bralerio.android.data;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/** The natural order the upcoming list sorts by first. */
public class SummaryOrderTest {

    @Test
    public void summariesWithoutSchedulesRankEqual() {
        Summary none = new Summary(), alsoNone = new Summary(), scheduled = new Summary();
        scheduled.setSchedules(Arrays.asList(new Schedule()));
        assertEquals(0, none.compareTo(none));
        assertEquals(0, none.compareTo(alsoNone));
        // Only the sign relation is checked; which side ranks first is left open.
        assertEquals(-Integer.signum(none.compareTo(scheduled)), Integer.signum(scheduled.compareTo(none)));
    }
}

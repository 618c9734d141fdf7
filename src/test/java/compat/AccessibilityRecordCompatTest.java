/*
 * Checks that AccessibilityRecordCompat's static setters write the maximum horizontal and vertical
 * scroll values through to a platform AccessibilityRecord, read back with the record's own
 * getters.
 */
package compat;

import static org.junit.Assert.assertEquals;

import android.view.accessibility.AccessibilityRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import testing.AppRunner;

@RunWith(AppRunner.class)
public class AccessibilityRecordCompatTest {

    @Test
    public void setsMaxScrollXAndYOnTheRecord() {
        AccessibilityRecord record = AccessibilityRecord.obtain();
        AccessibilityRecordCompat.setMaxScrollX(record, 120);
        AccessibilityRecordCompat.setMaxScrollY(record, 340);

        assertEquals(120, record.getMaxScrollX());
        assertEquals(340, record.getMaxScrollY());
    }
}

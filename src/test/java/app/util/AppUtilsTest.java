/*
 * Checks that classifyDay maps a yyyyMMdd string to WEEK, SATUR, SUN or HOLI, and gives
 * ERROR_VERIFY for a day that does not exist; a Saturday outranks the holiday list.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AppUtilsTest {

    @Test
    public void classifiesWeekdaysWeekendsAndHolidays() {
        assertEquals("WEEK", AppUtils.classifyDay("20261215"));
        assertEquals("SATUR", AppUtils.classifyDay("20261219"));
        assertEquals("SUN", AppUtils.classifyDay("20261220"));
        assertEquals("HOLI", AppUtils.classifyDay("20261225"));
        assertEquals("ERROR_VERIFY", AppUtils.classifyDay("20230230"));
        // a listed holiday on a Saturday stays a Saturday
        assertEquals("SATUR", AppUtils.classifyDay("20261003"));
    }
}

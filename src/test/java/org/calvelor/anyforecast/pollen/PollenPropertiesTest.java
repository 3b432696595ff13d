/*
 * Checks how PollenProperties turns JSON level strings into floats: the range "1-2" becomes its
 * midpoint 1.5, "-1" stays -1 for no value, and dayafter_to feeds getOvermorrow.
 */
package org.calvelor.anyforecast.pollen;

import com.google.gson.Gson;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class PollenPropertiesTest {

    @Test
    public void aRangeIsHalfWayAndNoneIsNegative() {
        PollenProperties properties = new Gson().fromJson(
                "{\"today\": \"1-2\", \"tomorrow\": \"-1\", \"dayafter_to\": \"3\"}", PollenProperties.class);

        assertEquals(1.5f, properties.getToday(), 0);
        assertEquals(-1f, properties.getTomorrow(), 0);
        assertEquals(3f, properties.getOvermorrow(), 0);
    }
}

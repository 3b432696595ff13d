/*
 * Holds one pollen type's three daily levels as the JSON strings and converts each to a float when
 * asked.
 */
package org.calvelor.anyforecast.pollen;

import com.google.gson.annotations.SerializedName;

class PollenProperties {
    
    @SerializedName("today")
    String today;
    @SerializedName("tomorrow")
    String tomorrow;
    @SerializedName("dayafter_to")
    String overmorrow;
    
    public float getToday() {
        return toFloat(today);
    }
    
    public float getTomorrow() {
        return toFloat(tomorrow);
    }
    
    public float getOvermorrow() {
        return toFloat(overmorrow);
    }
    
    /**
     * A string whose second character is '-' is read as a range and becomes its first digit plus
     * 0.5, so "1-2" gives 1.5; any other string is parsed whole.
     */
    private static float toFloat(String s){
        if (s.startsWith("-", 1)){
            return Float.parseFloat(s.substring(0, 1)) + 0.5f;
        }
        return Float.parseFloat(s);
    }
    
}

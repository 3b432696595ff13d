/*
 * Holds one day of pollen data as Gson reads it: the "content" array becomes the region list, and
 * "last_update" a string that getDate parses on each call.
 */
package org.calvelor.anyforecast.pollen;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PollenDatasetDay implements Serializable
{
    @SerializedName(value="content")
    List<PollenRegion> data;

    @SerializedName(value="last_update")
    String dateString;

    public List<PollenRegion> getData()
    {
        return data;
    }

    public Date getDate()
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date datePubDate = null;
        try
        {
            // Strips "Uhr" and outer spaces before parsing; a parse failure prints its trace and
            // returns null.
            datePubDate = dateFormat.parse(dateString.replace("Uhr", "").trim());
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        return datePubDate;
    }
}

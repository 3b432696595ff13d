/*
 * Declares an empty settings type; each AppSettings creates one instance.
 */
package org.calvelor.anyforecast.data;

public class ForecastReportSettings {

}

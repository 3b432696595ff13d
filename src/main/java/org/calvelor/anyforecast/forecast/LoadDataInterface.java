/*
 * Result callback for asynchronous loads; the type of data depends on the load.
 */
package org.calvelor.anyforecast.forecast;

public interface LoadDataInterface {
    void onResult(boolean success, Object data);
}

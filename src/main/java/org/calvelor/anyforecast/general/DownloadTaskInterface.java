/*
 * Callbacks that report per-file progress, the finished file paths, or failure.
 */
package org.calvelor.anyforecast.general;

import java.util.List;

/** interface for downloder callbacks*/
public interface DownloadTaskInterface
{
    void onProgress(int value, int max);
    void done(List<String> message);
    void failed();
}

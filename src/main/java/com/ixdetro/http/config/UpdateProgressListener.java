/*
 * Callbacks DownloadService calls when a download starts, at each reported percentage, and on
 * success or error.
 */
package com.ixdetro.http.config;

public interface UpdateProgressListener {
   void  start();
   void  update(int progress);
   void  success();
   void  error();
}

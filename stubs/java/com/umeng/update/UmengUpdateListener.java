/*
 * Stand-in for Umeng's UmengUpdateListener: status 0 means an update exists, 1 none, 3 time-out.
 */
package com.umeng.update;

public interface UmengUpdateListener {

    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}

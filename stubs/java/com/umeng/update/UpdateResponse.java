/*
 * Stand-in for Umeng's UpdateResponse: the answer of an update check.
 */
package com.umeng.update;

public class UpdateResponse {

    public final String version;

    UpdateResponse(String version) {
        this.version = version;
    }
}

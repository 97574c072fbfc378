/*
 * Reply to accepting the terms. success is a primitive, so a reply without the key reads as false.
 */
package com.calbenex.trackunitgo.services.response;

public class GetLicenseAcceptResponse {
    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}

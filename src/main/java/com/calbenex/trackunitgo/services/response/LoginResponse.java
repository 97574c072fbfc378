/*
 * Parsed login reply with the session token, the user, account, customer and fleet ids, the
 * display names and the terms flag, all read-only. termsAccepted is a primitive, so an absent key
 * reads as false.
 */
package com.calbenex.trackunitgo.services.response;

public class LoginResponse {
    private String token;
    private String userId;
    private String accountId;
    private String customerId;
    private String customerName;
    private String fleetId;
    private String name;
    private boolean termsAccepted;

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getFleetId() {
        return fleetId;
    }

    public String getName() {
        return name;
    }

    public boolean isTermsAccepted() {
        return termsAccepted;
    }
}

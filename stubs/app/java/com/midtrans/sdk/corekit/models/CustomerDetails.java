// Stand-in for the Midtrans Android SDK (not served here): the paying customer.
package com.midtrans.sdk.corekit.models;

public class CustomerDetails {

    private final String firstName;
    private final String lastName;
    private final String email;
    private final String phone;

    public CustomerDetails(String firstName, String lastName, String email, String phone) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.phone = phone;
    }
}

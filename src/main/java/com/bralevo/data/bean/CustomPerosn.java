/*
 * Holds one phone number, fixed at construction and read through getPhone.
 */
package com.bralevo.data.bean;

/** A saved common number. */
public class CustomPerosn {
    private final String phone;

    public CustomPerosn(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }
}

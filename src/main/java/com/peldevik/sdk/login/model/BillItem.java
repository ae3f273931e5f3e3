package com.peldevik.sdk.login.model;

/**
 * One charge: its time as yyyy-MM-dd HH:mm:ss, what was bought and the amount, as the server
 * wrote them.
 */
public class BillItem {
    public String time;
    public String description;
    public String amount;
}

package com.belvalin.mvp.ui.cooperation.model;

/**
 * What the partnership or copyright form sends: the website and email it requires, and the
 * optional phone and WhatsApp numbers.
 */
public class CooperationInfo {
    public String website;
    public String email;
    public String phone;
    public String whatsapp;

    private CooperationInfo() {
    }

    public static CooperationInfo create() {
        return new CooperationInfo();
    }
}

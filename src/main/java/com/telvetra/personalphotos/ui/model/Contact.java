package com.telvetra.personalphotos.ui.model;

/**
 * A phone contact offered when naming a person: its display name, phone number and photo uri.
 */
public class Contact {

    private String name;
    private String phone;
    private String imageUri;

    /**
     * No argument is checked; each getter returns exactly what was given here.
     */
    public Contact(String name, String phone, String imageUri) {
        this.name = name;
        this.phone = phone;
        this.imageUri = imageUri;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getImageUri() {
        return imageUri;
    }
}

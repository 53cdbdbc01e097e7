/*
 * Pair handed to the page for each saved account. This model carries the user name only as
 * cipherText.
 */
package com.evlato.sdk.data.remote.model;

/**
 * A saved account as the page sees it: the openId and the encrypted user name.
 */
public class SavedAccount {
    private String openId;
    private String cipherText;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getCipherText() {
        return cipherText;
    }

    public void setCipherText(String cipherText) {
        this.cipherText = cipherText;
    }
}

/*
 * Holds a user's id, key, access token, login flag, loyalty card and an expiry date. isValid turns
 * that expiry into a yes-or-no answer against the current clock.
 */
package cz.nordevio.adamviewer.model;

import java.util.Date;

public class User {

    private String id;
    private String key;
    private boolean logged;
    private Date validUntil;
    private String access_token;

    private LoyaltyCard loyaltyCard;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isLogged() {
        return logged;
    }

    public void setLogged(boolean isHere) {
        this.logged = isHere;
    }

    public Date getValidUntil() {
        return validUntil;
    }

    /**
     * True only when validUntil is set and the current time is strictly before it, compared in
     * milliseconds. A null date or one already reached gives false: validUntil one hour ahead
     * gives true, one hour past gives false.
     */
    public boolean isValid() {
        boolean result = false;

        if(validUntil!=null) {
            Date today = new Date();

            if (today.getTime() < validUntil.getTime()) {
                result = true;
            }
        }

        return result;
    }

    public void setValidUntil(Date validUntil) {
        this.validUntil = validUntil;
    }

    public LoyaltyCard getLoyaltyCard() {
        return loyaltyCard;
    }

    public void setLoyaltyCard(LoyaltyCard loyaltyCard) {
        this.loyaltyCard = loyaltyCard;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }
}

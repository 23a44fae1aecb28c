/*
 * Holds login state: whether the user is logged in, the User, and that user's loyalty cards. The
 * values are set only through setters.
 */
package cz.nordevio.adamviewer.model;

import java.util.List;

public class Authentication {

    /**
     * False until setLogged(true) is called.
     */
    private boolean logged;
    private User user;
    private List<LoyaltyCard> loyaltyCards;

    public boolean isLogged() {
        return logged;
    }

    public void setLogged(boolean logged) {
        this.logged = logged;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public List<LoyaltyCard> getLoyaltyCards() {
        return loyaltyCards;
    }

    public void setLoyaltyCards(List<LoyaltyCard> loyaltyCards) {
        this.loyaltyCards = loyaltyCards;
    }
}

/*
 * Holds a client's id and key, its registration Form and LoyaltyCard, and two flags,
 * enable_voucher and enable_login. The underscored accessors keep the field names as written, and
 * every field stays null or false until its setter runs.
 */
package cz.nordevio.adamviewer.model;

public class Client {
    private String id;
    private String key;

    private Form registrationForm;
    private LoyaltyCard loyaltyCard;
    /**
     * Plain booleans, so an unset flag reads as false.
     */
    private boolean enable_voucher;
    private boolean enable_login;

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

    public Form getRegistrationForm() {
        return registrationForm;
    }

    public void setRegistrationForm(Form registrationForm) {
        this.registrationForm = registrationForm;
    }

    public LoyaltyCard getLoyaltyCard() {
        return loyaltyCard;
    }

    public void setLoyaltyCard(LoyaltyCard loyaltyCard) {
        this.loyaltyCard = loyaltyCard;
    }

    public boolean isEnable_voucher() {
        return enable_voucher;
    }

    public void setEnable_voucher(boolean enable_voucher) {
        this.enable_voucher = enable_voucher;
    }

    public boolean isEnable_login() {
        return enable_login;
    }

    public void setEnable_login(boolean enable_login) {
        this.enable_login = enable_login;
    }
}

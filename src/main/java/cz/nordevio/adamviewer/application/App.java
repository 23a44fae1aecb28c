package cz.nordevio.adamviewer.application;

import android.app.Application;
import android.graphics.drawable.Drawable;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.User;
import cz.nordevio.adamviewer.model.Voucher;
import cz.nordevio.adamviewer.preferences.JsonPreferences;
import cz.nordevio.adamviewer.util.AppPreferences;

import java.util.ArrayList;
import java.util.List;

public class App extends Application {

    /**
     * VIEWER - generic viewer build (R.string.app_id is "0"), NORMAL - standalone app
     */
    public static enum StartFrom {NORMAL, VIEWER, OK}

    private static final String URL = "http://mobileapps.vendor.example/mobileapps.data/default/";

    /**
     * Set in onCreate, before any activity runs.
     */
    private static App instance;

    private MobileApps mobileApps;
    private User user;
    private List<Voucher> vouchers;
    private Drawable logo;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public MobileApps getMobileApps() {
        return mobileApps;
    }

    public void setMobileApps(MobileApps mobileApps) {
        this.mobileApps = mobileApps;
    }

    // not getUser(): that name is taken by Context on newer SDKs
    public User getClientUser() {
        // Never null: a fresh User is created on first use or after setUser(null).
        if (user == null)
            user = new User();
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * @return client stored in preferences (not logged user if none)
     */
    public User getUser_2() {
        // Read from preferences on every call. An empty User is returned when none is stored, so
        // the result is never null.
        User storedUser = (User) AppPreferences.getObjectBase64Preferences(this, AppPreferences.Pref.USER_DATA, User.class);
        if (storedUser == null)
            storedUser = new User();
        return storedUser;
    }

    public List<Voucher> getVouchers() {
        // Never null: an empty list is created on first use or after setVouchers(null).
        if (vouchers == null)
            vouchers = new ArrayList<Voucher>();
        return vouchers;
    }

    public void setVouchers(List<Voucher> vouchers) {
        this.vouchers = vouchers;
    }

    public String getAppID() {
        return AppPreferences.getPreferences(this, AppPreferences.Pref.APP_ID);
    }

    public void setAppID(String appId) {
        AppPreferences.setPreferences(this, AppPreferences.Pref.APP_ID, appId);
    }

    /**
     * The app has no push registration, so there is no push token.
     */
    public String getGcmRegId() {
        return "";
    }

    public String getRegistrationId() {
        return "";
    }

    public Drawable getLogo() {
        return logo;
    }

    public void setLogo(Drawable logo) {
        this.logo = logo;
    }

    public StartFrom getStartFrom() {
        // "0" is the generic viewer; any other app_id is a standalone build.
        if (getString(R.string.app_id).equals("0"))
            return StartFrom.VIEWER;
        return StartFrom.NORMAL;
    }

    /**
     * @return url of the app definition for the current app id
     */
    public String getUrl() {
        // Uses the stored id, so setAppID must come first (SplashActivity does this).
        return URL + getAppID() + "?format=json";
    }

    /**
     * Logout - removes the client and the cached app data, keeps the app id.
     */
    public void removeAppData() {
        // The app id stays. The in-memory copies are dropped, so user and vouchers start empty and
        // mobileApps is null.
        AppPreferences.removePreferences(this, AppPreferences.Pref.USER_DATA);
        AppPreferences.removePreferences(this, AppPreferences.Pref.MOBILE_APP);
        JsonPreferences.removeAll(this);
        user = null;
        vouchers = null;
        mobileApps = null;
    }
}

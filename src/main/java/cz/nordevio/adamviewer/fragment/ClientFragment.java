/*
 * Shows a client login screen whose texts come from the stored Vocabulary, and sends the entered
 * email and password to the Adam backend. On view creation it uses the MobileApps data the base
 * fragment already holds, or asks AdamClient to download it; the download's listener callback,
 * onJsonDownload, then wires the login button with the client's key and id. The login reply
 * arrives in onRequestSuccess, which stores a User in preferences, finishes the activity and
 * schedules SplashActivity to start again. Error replies and transport failures end in alert
 * dialogs. The registration button stays hidden unless the client data defines a registration
 * form.
 */
package cz.nordevio.adamviewer.fragment;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.activity.MainActivity;
import cz.nordevio.adamviewer.activity.SplashActivity;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.base.BaseFragmentActivity;
import cz.nordevio.adamviewer.listener.OnJsonDownlodListener;
import cz.nordevio.adamviewer.listener.OnRequestListener;
import cz.nordevio.adamviewer.model.AdamResponse;
import cz.nordevio.adamviewer.model.ClientLoginRequest;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.User;
import cz.nordevio.adamviewer.model.Vocabulary;
import cz.nordevio.adamviewer.network.AdamClient;
import cz.nordevio.adamviewer.util.AppPreferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * Serves as the listener for both the mobile-apps download and the login request, so AdamClient
 * results come back into this fragment's callbacks.
 */
public class ClientFragment extends BaseFragment implements OnJsonDownlodListener, OnRequestListener<JSONObject> {

    public static final String TAG = ClientFragment.class.getSimpleName();

    @InjectView(R.id.login_edit)
    private EditText loginEdit;

    @InjectView(R.id.login_password_edit)
    private EditText loginPasswordEdit;

    @InjectView(R.id.checkbox_autologin)
    private CheckBox checkboxAutologin;

    @InjectView(R.id.login_confirm)
    private Button loginButton;

    @InjectView(R.id.registrationButton)
    private Button registrationButton;

    @InjectView(R.id.loginTitle)
    private TextView loginTitle;

    @InjectView(R.id.progress)
    private View progressBar;

    public static ClientFragment newInstance() {
        ClientFragment fragment = new ClientFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing null as the parent means the root's layout params are not resolved against the
        // container.
        View v = inflater.inflate(R.layout.fragment_client, null);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Vocabulary vocabulary = Vocabulary.getFromPreferences(getActivity());

        loginTitle.setText(vocabulary.get("client_login_title"));
        loginEdit.setHint(vocabulary.get("other_login_user_name"));
        loginPasswordEdit.setHint(vocabulary.get("other_login_user_password"));
        loginButton.setText(vocabulary.get("other_login"));
        checkboxAutologin.setText(vocabulary.get("other_login_checkbox_stay_logged"));

        registrationButton.setText(vocabulary.get("other_login_new_user"));
        // Hidden by default; the cached branch below or onJsonDownload shows it only when the
        // client has a non-null registration form.
        registrationButton.setVisibility(View.GONE);
        registrationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).replaceFragment(ClientRegistrationFragment.newInstance(), ClientRegistrationFragment.TAG, true);
            }
        });

        // With no MobileApps data held yet, the data is fetched with this fragment as listener, so
        // onJsonDownload or onErrorDownload follows. With data present, onJsonDownload is called
        // directly to wire the login button without a network round trip.
        if (getMobileApps() == null) {
            AdamClient.getInstance().getMobileAppsData(getAdamApp().getUrl(), this);
        } else {
            if (getMobileApps().getClient().getRegistrationForm() != null) {
                registrationButton.setVisibility(View.VISIBLE);
            }
            onJsonDownload(getMobileApps());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both fields are cleared each time the fragment resumes. The null check skips this when
        // the views are not bound yet.
        if (loginEdit != null) {
            loginEdit.setText("");
            loginPasswordEdit.setText("");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared and rebuilt: the push action is always added, and feedback only when
        // MobileApps has feedback. getMobileApps() must already be non-null when the menu is
        // built.
        menu.clear();
        inflater.inflate(R.menu.uni_menu, menu);
        ArrayList<Integer> menuItems = new ArrayList<Integer>();
        menuItems.add(ACTION_PUSH);

        if (getMobileApps().getFeedback() != null) {
            menuItems.add(ACTION_FEEDBACK);
        }
        createOptionMenu(menu, menuItems);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void refreshFragmentContent() {
        // Turns on the activity's indeterminate progress indicator; onJsonDownload or
        // onErrorDownload turns it off.
        getActivity().setProgressBarIndeterminateVisibility(true);
        AdamClient.getInstance().getMobileAppsData(getAdamApp().getUrl(), this);
    }

    @Override
    public void onErrorDownload(String messageRes) {
        // getActivity() is null if the fragment was detached before the download callback arrived.
        if (getActivity() != null) {
            getActivity().setProgressBarIndeterminateVisibility(false);
        }
    }

    @Override
    public void onJsonDownload(final MobileApps apps) {
        // Declared final so the click listener below can read it.
        final Vocabulary vocabulary = Vocabulary.getFromPreferences(getActivity());
        getActivity().setProgressBarIndeterminateVisibility(false);

        if (getMobileApps().getClient().getRegistrationForm() != null) {
            registrationButton.setVisibility(View.VISIBLE);
        }

        // Each call replaces the previous listener, so the most recent apps object supplies the
        // key and id.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The login is checked first, then the password, and each check only tests for
                // non-empty text. The soft keyboard is hidden as soon as the login is non-empty,
                // even if the password then turns out to be missing.
                if (loginEdit.getText().toString().length() > 0) {
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    if (loginPasswordEdit.getText().toString().length() > 0) {
                        ClientLoginRequest clientReq = new ClientLoginRequest(App.getInstance().getRegistrationId());
                        clientReq.setEmail(loginEdit.getText().toString());
                        clientReq.setPassword(loginPasswordEdit.getText().toString());
                        clientReq.setKey(apps.getClient().getKey());
                        // The client id arrives as a string and is parsed here; a non-numeric id
                        // throws NumberFormatException inside the click handler.
                        clientReq.setId(Integer.parseInt(apps.getClient().getId()));
                        AdamClient.getInstance().sendClientLogin(clientReq, ClientFragment.this);
                    } else {
                        ((BaseFragmentActivity) getActivity()).showAlertDialog(vocabulary.get("other_dialog_error"), vocabulary.get("other_login_short_password"));
                    }
                } else {
                    ((BaseFragmentActivity) getActivity()).showAlertDialog(vocabulary.get("other_dialog_error"), vocabulary.get("other_login_name"));

                }
            }
        });
    }

    @Override
    public void onRequestSuccess(JSONObject result) {
        Vocabulary.getFromPreferences(getActivity());
        try {
            String status = result.getString("status");
            // Both "ok" and "logged" count as success. Any status other than these and "error"
            // leaves the screen unchanged.
            if (status.equals("ok") || status.equals("logged")) {
                JSONObject userObject = result.getJSONObject("user");
                String access_token = userObject.getString("access_token");
                String user_id = userObject.getString("id");
                User user = new User();
                user.setLogged(true);
                user.setId(user_id);
                user.setAccess_token(access_token);
                // Cached vouchers are reset on every successful login.
                App.getInstance().setVouchers(null);
                // Without "stay logged in" the login expires after a few minutes
                if (!checkboxAutologin.isChecked()) {
                    // validUntil becomes the current time plus 3 minutes. With the checkbox
                    // ticked, validUntil is left unset on the User.
                    Date today = new Date();
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(today);
                    calendar.add(Calendar.MINUTE, 3);
                    Date validUntil = calendar.getTime();
                    user.setValidUntil(validUntil);
                }

                // The User is saved Base64-encoded under USER_DATA before the activity finishes,
                // so the restarted splash screen can read it.
                AppPreferences.setObjectBase64Preferences(getActivity(), AppPreferences.Pref.USER_DATA, user);
                // Restart the app through the splash screen so the logged-in user is picked up
                getActivity().finish();
                // When the app_id string resource equals "0", the splash intent carries the
                // current App ID as extra "id"; otherwise it has no extra. Both branches set an
                // RTC alarm 20 ms ahead. Request code 0 with FLAG_UPDATE_CURRENT reuses a matching
                // pending intent and replaces its extras.
                if (getString(R.string.app_id).equals("0")) {
                    AlarmManager mgr = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                    Intent i = new Intent(getActivity(), SplashActivity.class);
                    i.putExtra("id", App.getInstance().getAppID());
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 20, PendingIntent.getActivity(getActivity().getBaseContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT));
                } else {
                    AlarmManager mgr = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                    Intent i = new Intent(getActivity(), SplashActivity.class);
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 20, PendingIntent.getActivity(getActivity().getBaseContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT));
                }


            }
            // The error reply is parsed into AdamResponse. If parsing throws, the vocabulary's
            // no-internet text becomes the error, and a dialog appears only when hasError() is
            // true.
            if (status.equals("error")) {
                AdamResponse response = new AdamResponse();
                try {
                    response = new AdamResponse(result);
                } catch (Exception e) {
                    response.setError(Vocabulary.getFromPreferences(getActivity()).get("other_error_no_internet"));
                }
                if (response.hasError()) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(Vocabulary.getFromPreferences(getActivity()).get("other_error"))
                            .setMessage(response.getError())
                            .setNeutralButton("OK", null)
                            .show();
                }
            }
        } catch (JSONException e) {
            // A missing "status", "user", "access_token" or "id" key throws JSONException. It is
            // only printed, so no user is stored and no dialog appears.
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestError(String error) {
        // Any transport failure shows the same no-internet dialog, and nothing is shown if the
        // fragment is already detached.
        if (getActivity() != null) {
            Vocabulary vocabulary = Vocabulary.getFromPreferences(getActivity());
            ((BaseFragmentActivity) getActivity()).showAlertDialog(vocabulary.get("other_dialog_error"), vocabulary.get("other_error_no_internet"));
        }
    }
}

/*
 * Shows a client registration screen whose form items come from the downloaded mobile-apps data,
 * then registers and logs the client in. onViewCreated reuses cached apps data or downloads it,
 * and onJsonDownload builds the form and wires the submit button. The button collects every form
 * value plus email and password into a FormRequest and sends it on the background Task. After a
 * successful registration the user confirms a dialog, the same credentials are sent as a login,
 * and onRequestSuccess stores the returned user and ends the process, scheduling SplashActivity to
 * start again unless the app id resource is "0". onActivityResult puts a gallery or camera image
 * path into the selected photo item so getRequest can send it.
 */
package cz.nordevio.adamviewer.fragment;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.activity.MainActivity;
import cz.nordevio.adamviewer.activity.SplashActivity;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFormFragment;
import cz.nordevio.adamviewer.base.BaseFragmentActivity;
import cz.nordevio.adamviewer.listener.OnJsonDownlodListener;
import cz.nordevio.adamviewer.listener.OnRequestListener;
import cz.nordevio.adamviewer.model.AdamResponse;
import cz.nordevio.adamviewer.model.ClientLoginRequest;
import cz.nordevio.adamviewer.model.Form;
import cz.nordevio.adamviewer.model.FormObject;
import cz.nordevio.adamviewer.model.FormRequest;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.User;
import cz.nordevio.adamviewer.model.Vocabulary;
import cz.nordevio.adamviewer.network.AdamClient;
import cz.nordevio.adamviewer.util.AppPreferences;
import cz.nordevio.adamviewer.util.Helper;
import cz.nordevio.adamviewer.util.Utils;
import cz.nordevio.adamviewer.view.DropdownButton;
import cz.nordevio.adamviewer.view.Spinner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * Receives apps data through OnJsonDownlodListener, and the login reply from sendClientLogin
 * through OnRequestListener<JSONObject>.
 */
public class ClientRegistrationFragment extends BaseFormFragment implements OnJsonDownlodListener, OnRequestListener<JSONObject> {
    public final static String TAG = ClientRegistrationFragment.class.getSimpleName();

    /**
     * Item list of the registration form; it is replaced every time onJsonDownload rebuilds the
     * form.
     */
    private List<Form.Item> formItemList;
    /**
     * Injected by id from the inflated layout; onViewCreated touches them only after calling
     * super.onViewCreated.
     */
    @InjectView(R.id.content)
    private LinearLayout mContentView;
    @InjectView(R.id.progress)
    private View progressBar;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.login_confirm)
    private Button registrationButton;
    /**
     * Its text is sent under the "email" key, both in the registration request and in the later
     * login request.
     */
    @InjectView(R.id.registrationEdit)
    private EditText registrationEdit;
    @InjectView(R.id.passwordEdit)
    private EditText passwordEdit;

    /**
     * No arguments bundle is set; all data comes from the base class through getMobileApps and
     * getAdamApp.
     */
    public static ClientRegistrationFragment newInstance() {
        ClientRegistrationFragment fragment = new ClientRegistrationFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout is not attached here and the container's
        // layout params are not applied to its root.
        View v = inflater.inflate(R.layout.fragment_client_registration, null);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hints come from the vocabulary stored in preferences, not from string resources.
        Vocabulary vocabulary = Vocabulary.getFromPreferences(getActivity());
        registrationEdit.setHint(vocabulary.get("other_login_user_name"));
        passwordEdit.setHint(vocabulary.get("other_login_user_password"));

        // Without cached apps data, the download reports back through onJsonDownload; with cached
        // data the form is built at once by calling the same method.
        if(getMobileApps() == null) {
            AdamClient.getInstance().getMobileAppsData(getAdamApp().getUrl(), this);
        } else {
            onJsonDownload(getMobileApps());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first so items from a previous fragment do not remain; push is
        // always offered, while feedback appears only when the apps data has a feedback entry.
        menu.clear();
        inflater.inflate(R.menu.uni_menu, menu);
        ArrayList<Integer> menuItems = new ArrayList<Integer>();
        menuItems.add(ACTION_PUSH);
        if(getMobileApps().getFeedback() != null) {
            menuItems.add(ACTION_FEEDBACK);
        }

        createOptionMenu(menu, menuItems);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void refreshFragmentContent() {

        // Shows the activity's indeterminate progress and downloads again; the reply rebuilds the
        // whole form in onJsonDownload.
        getActivity().setProgressBarIndeterminateVisibility(true);
        AdamClient.getInstance().getMobileAppsData(getAdamApp().getUrl(), this);
    }

    @Override
    public void onJsonDownload(final MobileApps apps) {
        final Vocabulary vocabulary = Vocabulary.getFromPreferences(getActivity());
        // Title and button label both come from the client's registration form definition.
        title.setText(apps.getClient().getRegistrationForm().getName());
        registrationButton.setText(apps.getClient().getRegistrationForm().getSubmitButton());
        registrationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: an empty name shows its error first, and the password is
                // only checked once a name is present.
                if(registrationEdit.getText().toString().length() > 0) {
                    // The soft keyboard is hidden as soon as a name is present, even if the
                    // password check then fails.
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    if(passwordEdit.getText().toString().length() > 0) {
                        Form form = apps.getClient().getRegistrationForm();
                        // Form item values are gathered first; client id, key, email and password
                        // are then added to the same request, and item keys begin with "i" or
                        // "photoi", so they never clash with "email" or "password".
                        FormRequest request = getRequest();
                        // Integer.parseInt throws NumberFormatException if the client id is not a
                        // plain integer.
                        request.setId(Integer.parseInt(apps.getClient().getId()));
                        request.setKey(apps.getClient().getKey());
                        HashMap<String, String> params = request.getParams();
                        params.put("email", registrationEdit.getText().toString());
                        params.put("password", passwordEdit.getText().toString());
                        request.setParams(params);
                        // The network send runs in doInBackground, off the UI thread; its reply is
                        // handled in onPostExecute.
                        Task task = new Task(request);
                        task.execute();
                    } else {
                        ((BaseFragmentActivity)getActivity()).showAlertDialog(vocabulary.get("other_dialog_error"), vocabulary.get("other_login_short_password"));
                    }
                } else {
                    ((BaseFragmentActivity)getActivity()).showAlertDialog(vocabulary.get("other_dialog_error"), vocabulary.get("other_login_name"));
                }
            }
        });

        // The result list that getRequest reads starts empty on each rebuild, and old views are
        // removed before addFormItem adds one entry per item.
        result = new ArrayList<>();
        mContentView.removeAllViews();
        formItemList = apps.getClient().getRegistrationForm().getItemList();
        for (Form.Item item : formItemList) {
            addFormItem(item, mContentView);
        }
    }

    @Override
    public void onErrorDownload(String messageRes) {

    }

    /**
     * Builds the params map keyed "i" plus the item id; for example, a text item with id 12
     * holding "abc" gives "i12" = "abc". The type checks are separate ifs, not else-ifs, so each
     * FormObject is tested against every type.
     */
    private FormRequest getRequest() {
        FormRequest request = new FormRequest();
        HashMap<String, String> params = new HashMap<>();
        for (FormObject formObject : result) {
            if (formObject.getObject() instanceof RadioGroup) {
                RadioGroup rg = (RadioGroup) formObject.getObject();

                // With nothing checked the id is -1, no child matches, indexOfChild returns -1 and
                // the item is left out; a found index is used as a position in the selection list,
                // so buttons must be direct children in the same order as that list.
                int radioButtonID = rg.getCheckedRadioButtonId();
                View radioButton = rg.findViewById(radioButtonID);
                int idx = rg.indexOfChild(radioButton);

                if(idx != -1) {
                    params.put("i" + formObject.getItem().getId(), formObject.getItem().getSelectionList().get(idx).getId() + "");
                }
            }

            // Text, textarea, email and number items all send the field text unchanged, possibly
            // empty.
            if (formObject.getItem().getType().getHtmlType().equals(Form.Type.HtmlType.text)) {
                cz.nordevio.adamviewer.view.EditText editText = (cz.nordevio.adamviewer.view.EditText) formObject.getObject();
                params.put("i" + formObject.getItem().getId(), editText.getText().toString());
            }

            if (formObject.getItem().getType().getHtmlType().equals(Form.Type.HtmlType.textarea)) {
                cz.nordevio.adamviewer.view.EditText editText = (cz.nordevio.adamviewer.view.EditText) formObject.getObject();
                params.put("i" + formObject.getItem().getId(), editText.getText().toString());
            }
            if (formObject.getItem().getType().getHtmlType().equals(Form.Type.HtmlType.time)) {
                DropdownButton dropdown = (DropdownButton) formObject.getObject();
                params.put("i" + formObject.getItem().getId(), dropdown.getText().toString());
            }
            // The button shows the date as day.month.year and it is sent as year-month-day; text
            // that does not parse, such as an empty button, sends an empty string.
            if (formObject.getItem().getType().getHtmlType().equals(Form.Type.HtmlType.date)) {
                DropdownButton dropdown = (DropdownButton) formObject.getObject();
                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
                Date currentTime = new Date();
                try {
                    Date date = sdf.parse(dropdown.getText().toString());
                    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
                    params.put("i" + formObject.getItem().getId(), sdf2.format(date));
                } catch (java.text.ParseException e) {
                    e.printStackTrace();
                    params.put("i" + formObject.getItem().getId(), "");
                }
            }
            if (formObject.getItem().getType().getHtmlType().equals(Form.Type.HtmlType.url)) {
                String text = ((cz.nordevio.adamviewer.view.EditText) formObject.getObject()).getText().toString();
                if ((text.length() <= 6 || !text.substring(0, 7).equals("http://")) && !text.startsWith("https://") && text.length() > 0) {
                    text = "http://" + text;
                }
                params.put("i" + formObject.getItem().getId(), text);
            }
            if (formObject.getItem().getType().getHtmlType().equals(Form.Type.HtmlType.email)) {
                cz.nordevio.adamviewer.view.EditText editText = (cz.nordevio.adamviewer.view.EditText) formObject.getObject();
                params.put("i" + formObject.getItem().getId(), editText.getText().toString());
            }
            if (formObject.getItem().getType().getHtmlType().equals(Form.Type.HtmlType.number)) {
                cz.nordevio.adamviewer.view.EditText editText = (cz.nordevio.adamviewer.view.EditText) formObject.getObject();
                params.put("i" + formObject.getItem().getId(), editText.getText().toString());
            }
            if (formObject.getItem().getType().getHtmlType().equals(Form.Type.HtmlType.select)) {
                Spinner spinner = (Spinner) formObject.getObject();
                // The spinner position indexes the selection list, and that entry's id is sent
                // rather than the shown label.
                params.put("i" + formObject.getItem().getId(), formObject.getItem().getSelectionList().get(spinner.getSelectedItemPosition()).getId() + "");
            }
            if (formObject.getItem().getType().getHtmlType().equals(Form.Type.HtmlType.photo)) {
                // The value is the image path set in onActivityResult; it is sent under "photoi"
                // plus the id only when it contains ".jpg" or ".png" in any letter case, otherwise
                // the photo item adds nothing.
                String value = formObject.getItem().getValue();
                if (value != null && (value.toLowerCase().contains(".jpg") || value.toLowerCase().contains(".png"))) {
                    params.put("photo" + "i" + formObject.getItem().getId(), value);
                }
            }
        }
        request.setParams(params);
        return request;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {

        // Any result other than RESULT_OK, including a cancelled picker, returns without touching
        // the selected item.
        if (resultCode != Activity.RESULT_OK) {
            Log.d("test", ">>error");
            return;
        } else {
            Log.d("test", ">>resultCode " + resultCode + " requestCode " + requestCode);
            String picturePath = "";
            Bitmap bitmap;
            // Gallery pick: the file path is read from the MediaStore DATA column of the returned
            // URI, and a 200 by 100 thumbnail is shown in the base class's selectedImageView.
            if (requestCode == REQUEST_GALLERY && resultCode == Activity.RESULT_OK && null != imageReturnedIntent) {
                Uri selectedImage = imageReturnedIntent.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                picturePath = cursor.getString(columnIndex);
                bitmap = Helper.shrinkmethod(picturePath, 200, 100);
                cursor.close();

                selectedItem.setValue(picturePath);
                selectedImageView.setImageBitmap(bitmap);
            } else if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK && imageReturnedIntent != null || resultCode == Activity.RESULT_OK) {
                Uri selectedImage = selectedUri;
                picturePath = selectedImage.getPath();

                //check orientation
                ExifInterface ei = null;
                try {
                    ei = new ExifInterface(picturePath);
                    Log.d("test", "orientation accepted");
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // If the EXIF data could not be read, ei is null and the image is treated as
                // normal orientation.
                int orientation = ei == null ? ExifInterface.ORIENTATION_NORMAL : ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                try {
                    if (ei != null) {
                        ei.saveAttributes();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Log.d("test", "orientation" + orientation);
                // A 100 by 100 thumbnail is rotated only for 180 and 90 degree tags; any other
                // orientation value leaves it as decoded.
                bitmap = Helper.shrinkmethod(picturePath, 100, 100);

                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        bitmap = Utils.convertBitmapToCorrectOrientation(bitmap, 180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        bitmap = Utils.convertBitmapToCorrectOrientation(bitmap, 90);
                        break;
                }

                // The item keeps the file path, not the bitmap, so getRequest sends this path.
                selectedItem.setValue(picturePath);
                if (selectedImageView != null) {
                    selectedImageView.setImageBitmap(bitmap);
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                // The file at picturePath is overwritten with a copy of at most 2500 by 2500,
                // turned by the same rule and saved as JPEG at quality 80; a write failure only
                // prints the stack trace and leaves the file as it was.
                Bitmap newBitmap = Helper.shrinkmethod(picturePath, 2500, 2500);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        newBitmap = Utils.convertBitmapToCorrectOrientation(newBitmap, 180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        newBitmap = Utils.convertBitmapToCorrectOrientation(newBitmap, 90);
                        break;
                }
                try (FileOutputStream fos = new FileOutputStream(new File(picturePath))) {
                    newBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Runs for both branches, so the preview becomes visible after any accepted result.
            if (selectedImageView != null) {
                selectedImageView.setVisibility(View.VISIBLE);
            }
            Log.d("test", "picturePath " + picturePath);
        }
    }

    /**
     * Sends the registration as a multipart request in the background and handles the JSON reply
     * on the UI thread.
     */
    private class Task extends AsyncTask<String, Void, String> {
        FormRequest request;

        Task(FormRequest request) {
            this.request = request;
        }

        protected void onPreExecute() {
        }

        protected void onProgressUpdate(Void... progress) {
        }

        protected String doInBackground(String... args) {
            try {
                return AdamClient.getInstance().sendRegistrationMultipartRequest(request);
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A ParseException or IOException makes the result an empty string, which
            // onPostExecute then cannot parse.
            return "";
        }

        protected void onPostExecute(String result) {
            JSONObject json = null;
            try {
                // An empty or malformed reply leaves json null, and that null is passed to
                // AdamResponse.
                json = new JSONObject(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final AdamResponse response = new AdamResponse(json);
			// A non-empty error from the server is shown and nothing else happens; the fields keep
			// their text.
			if (response.getError() != null && response.getError().length() > 0) {
                showError(response.getError());
            } else {
                // Only while still attached: the apps data is downloaded again, and the server
                // message is shown before anything else is sent.
                if (getActivity() != null) {
                    AdamClient.getInstance().getMobileAppsData(getAdamApp().getUrl(), ClientRegistrationFragment.this);
                    new AlertDialog.Builder(getActivity()).setMessage(response.getMessage()).setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Pressing OK logs in with the email and password just registered,
                            // clears both fields, and the reply arrives in onRequestSuccess or
                            // onRequestError.
                            ClientLoginRequest clientReq = new ClientLoginRequest(App.getInstance().getRegistrationId());
                            clientReq.setEmail(registrationEdit.getText().toString());
                            clientReq.setPassword(passwordEdit.getText().toString());
                            clientReq.setKey(getMobileApps().getClient().getKey());
                            clientReq.setId(Integer.parseInt(getMobileApps().getClient().getId()));
                            registrationEdit.setText("");
                            passwordEdit.setText("");
                            AdamClient.getInstance().sendClientLogin(clientReq, ClientRegistrationFragment.this);
                        }
                    }).show();
                }
            }
        }
    }

    @Override
    public void onRequestSuccess(JSONObject result) {
        try {
            String status = result.getString("status");
            if (status.equals("ok")) {
                JSONObject userObject = result.getJSONObject("user");
                String access_token = userObject.getString("access_token");
                String user_id = userObject.getString("id");

                User user = new User();
                user.setId(user_id);
                user.setAccess_token(access_token);
                // Only the user id and access token are stored, Base64-encoded in preferences
                // under USER_DATA.
                AppPreferences.setObjectBase64Preferences(getActivity(), AppPreferences.Pref.USER_DATA, user);

                // Unless the app_id string resource is "0", an RTC alarm opens SplashActivity 20
                // ms from now; the host activity must be a MainActivity for the keyboard call
                // below.
                if(!getString(R.string.app_id).equals("0")) {
                    AlarmManager mgr = (AlarmManager) getActivity().getSystemService(Service.ALARM_SERVICE);
                    Intent i = new Intent(getActivity(), SplashActivity.class);
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 20, PendingIntent.getActivity(getActivity().getBaseContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT ));
                }

                ((MainActivity) getActivity()).hideKeyboard();

                // Ends the whole process right after storing the user; with the alarm set,
                // SplashActivity starts shortly after.
                System.exit(2);
            }
            if (status.equals("error")) {
                // If the reply cannot be turned into an AdamResponse, the no-internet vocabulary
                // text is used as the error; a dialog appears only when the response has an error.
                AdamResponse response = new AdamResponse();
                try {
                    response = new AdamResponse(result);
                } catch(Exception e) {
                    response.setError(Vocabulary.getFromPreferences(getActivity()).get("other_error_no_internet"));
                }
                if(response.hasError()) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(Vocabulary.getFromPreferences(getActivity()).get("other_error"))
                            .setMessage(response.getError())
                            .setNeutralButton("OK", null)
                            .show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestError(String message) {
        // Shows the same no-internet text whatever message is passed, and nothing when the
        // fragment is no longer attached.
        if (getActivity() != null) {
            Vocabulary vocabulary = Vocabulary.getFromPreferences(getActivity());
            ((BaseFragmentActivity) getActivity()).showAlertDialog(vocabulary.get("other_dialog_error"), vocabulary.get("other_error_no_internet"));
        }
    }
}

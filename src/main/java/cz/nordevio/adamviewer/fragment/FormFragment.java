/*
 * Builds a form screen for one tab of the downloaded app data and submits what the user enters.
 * The tab index comes from the fragment arguments. The app data is either taken from the cache or
 * fetched, and either way onJsonDownload builds the views, a submit button and a hidden progress
 * bar. On click, each registered input is read into a map keyed by item id, and the background
 * Task posts it and handles the reply. Per-form VOUCHER and VOUCHER_USED preferences decide
 * whether the form or the after-send web view is shown. Photo picks come back through
 * onActivityResult, which writes into the inherited selectedItem and selectedImageView.
 */
package cz.nordevio.adamviewer.fragment;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFormFragment;
import cz.nordevio.adamviewer.listener.OnJsonDownlodListener;
import cz.nordevio.adamviewer.model.AdamResponse;
import cz.nordevio.adamviewer.model.Form;
import cz.nordevio.adamviewer.model.FormObject;
import cz.nordevio.adamviewer.model.FormRequest;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.Tab;
import cz.nordevio.adamviewer.model.Vocabulary;
import cz.nordevio.adamviewer.network.AdamClient;
import cz.nordevio.adamviewer.util.AppPreferences;
import cz.nordevio.adamviewer.util.Helper;
import cz.nordevio.adamviewer.util.LOG;
import cz.nordevio.adamviewer.view.Button;
import cz.nordevio.adamviewer.view.DropdownButton;
import cz.nordevio.adamviewer.view.EditText;
import cz.nordevio.adamviewer.view.LinearLayoutPrimaryColor;
import cz.nordevio.adamviewer.view.ProgressBar;
import cz.nordevio.adamviewer.view.Spinner;
import cz.nordevio.adamviewer.view.TextViewPrimary;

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
 * Also acts as the download listener: the app data fetch reports back through onJsonDownload or
 * onErrorDownload on this same instance.
 */
public class FormFragment extends BaseFormFragment implements OnJsonDownlodListener {

    public static final String TAG = FormFragment.class.getSimpleName();

    /**
     * The number is stored under "position", which onJsonDownload uses as an index into the tab
     * list, so it must be a valid tab index or that lookup throws.
     */
    static public FormFragment newInstance(int num) {
        FormFragment f = new FormFragment();
        Bundle args = new Bundle();
        args.putInt("position", num);
        f.setArguments(args);
        return f;
    }

    /**
     * mContentView holds the generated inputs and trades visibility with afterSendLayout: the form
     * is shown while the voucher is hidden, and the reverse.
     */
    @InjectView(R.id.content) private LinearLayout mContentView;
    @InjectView(R.id.webview) private WebView webView;
    @InjectView(R.id.titleLayout) private LinearLayoutPrimaryColor titleLayout;
    @InjectView(R.id.after_send_button) private Button afterSendButton;
    @InjectView(R.id.title) private TextViewPrimary formTitle;
    @InjectView(R.id.afterSendLayout) private ViewGroup afterSendLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Inflating with a null parent means the layout root's own layout attributes are not
        // resolved against the container.
        View v =inflater.inflate(R.layout.fragment_form, null);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LOG.print("onViewCreated");
        // Both paths end in onJsonDownload, either through the asynchronous fetch or directly with
        // the cached data, so the form is always built from one place.
        if (getMobileApps() ==  null)
            AdamClient.getInstance().getMobileAppsData(getAdamApp().getUrl(), this);
        else
            onJsonDownload(getMobileApps());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps repeated menu creation from stacking duplicate entries.
        menu.clear();
        LOG.print("onCreateOptionsMenu");
        inflater.inflate(R.menu.uni_menu, menu);
        // Push is always offered; each other action id is added only when its feature is
        // configured, and createOptionMenu turns the ids into entries.
        ArrayList<Integer> menuItems = new ArrayList<>();
        menuItems.add(ACTION_PUSH);
        if (getMobileApps().getFeedback() != null) {
            menuItems.add(ACTION_FEEDBACK);
        }
        // Both the authentication block and its loyalty card list must be non-null before the card
        // action is offered.
        if (App.getInstance().getMobileApps().getAuthentication() != null &&  App.getInstance().getMobileApps().getAuthentication().getLoyaltyCards() != null)  {
            menuItems.add(ACTION_LOYALTY_CARD);
        }

        if (App.getInstance().getMobileApps().getClient().isEnable_voucher()) {
            LOG.print("voucher enabled");
            menuItems.add(ACTION_VOUCHER);
        }else {
            LOG.print("voucher not enabled");
        }

        // When login is enabled exactly one of logout or login is added, chosen by the user's
        // logged state; when disabled, neither is.
        if (App.getInstance().getMobileApps().getClient().isEnable_login()) {
            if (App.getInstance().getUser_2().isLogged()) {
                menuItems.add(ACTION_CLIENT_LOGOUT);
            }else {
                menuItems.add(ACTION_CLIENT_LOGIN);
            }
        }

        createOptionMenu(menu, menuItems);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void refreshFragmentContent() {
        // The activity spinner started here is switched off at the end of onJsonDownload.
        getActivity().setProgressBarIndeterminateVisibility(true);
        AdamClient.getInstance().getMobileAppsData(getAdamApp().getUrl(), this);
    }

    /**
     * tab, button and progressbar are set in onJsonDownload and read later by the click handler,
     * Task and openVoucher, so none of those may run before the first download completes.
     */
    Tab tab;
    private List<Form.Item> formItemList;
    Button button;
    ProgressBar progressbar;
    @Override
    public void onJsonDownload(MobileApps apps) {
        // A new list is used on every rebuild, so after a refresh the submit loop only sees inputs
        // registered for the current views.
        result = new ArrayList<>();
        int tabPosition = getArguments().getInt("position");
        tab =  apps.getTabList().get(tabPosition);
        // Old views are removed first so that a refresh rebuilds the form instead of appending a
        // second copy.
        mContentView.removeAllViews();


        formItemList =  tab.getForm().getItemList();
        setFormId(tab.getForm().getId());
        for ( Form.Item item : formItemList) {
            addFormItem(item, mContentView);
        }
        formTitle.setText(tab.getForm().getName());

        // The button is added after all items so it sits below them; the progress bar added later
        // sits below the button and replaces it while sending.
        button = addButton(mContentView);
        button.setText(tab.getForm().getSubmitButton());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request carries the form id and key; the map built below becomes its
                // parameters.
                FormRequest request = new FormRequest();
                request.setId(tab.getForm().getId());
                request.setKey(tab.getForm().getKey());


                HashMap<String, String> params = new HashMap<>();

                // Each entry adds one value under "i" plus the item id. For example, a text item
                // with id 7 holding "abc" gives "i7" = "abc". The checks are independent ifs, and
                // the radio check goes by view class rather than html type.
                for ( FormObject o : result) {
                    if (o.getObject() instanceof  RadioGroup) {
                        RadioGroup rg = (RadioGroup)o.getObject();
                        int radioButtonID = rg.getCheckedRadioButtonId();
                        View radioButton = rg.findViewById(radioButtonID);
                        // With nothing checked, the checked id is -1, findViewById returns null
                        // and indexOfChild gives -1, so no value is sent. Otherwise the child
                        // index picks the same position in the selection list, so the buttons must
                        // be in that list's order.
                        int idx = rg.indexOfChild(radioButton);
                        if (idx != -1)  params.put("i"+o.getItem().getId(), o.getItem().getSelectionList().get(idx).getId()+"");
                    }

                    if (o.getItem().getType().getHtmlType().equals(Form.Type.HtmlType.text)) {
                        EditText editText = (EditText)o.getObject();
                        params.put("i"+o.getItem().getId(), editText.getText().toString());
                    }

                    if (o.getItem().getType().getHtmlType().equals(Form.Type.HtmlType.textarea)) {
                        EditText editText = (EditText)o.getObject();
                        params.put("i"+o.getItem().getId(), editText.getText().toString());
                    }

                    if (o.getItem().getType().getHtmlType().equals(Form.Type.HtmlType.time)) {
                        DropdownButton dropdown = (DropdownButton)o.getObject();
                        params.put("i"+o.getItem().getId(), dropdown.getText().toString());
                    }

                    if (o.getItem().getType().getHtmlType().equals(Form.Type.HtmlType.date)) {
                        DropdownButton dropdown = (DropdownButton)o.getObject();

                        // The shown day.month.year text is reparsed and sent as year-month-day
                        // with dashes. Text that cannot be parsed, such as an unset field, is sent
                        // as an empty value instead.
                        SimpleDateFormat sdf =new SimpleDateFormat("dd.MM.yyyy");
                        Date d = new Date();
                        try {
                            d=sdf.parse(dropdown.getText().toString());

                            sdf = new SimpleDateFormat("yyyy-MM-dd");
                            params.put("i" + o.getItem().getId(), sdf.format(d));
                        } catch (ParseException e) {
                            e.printStackTrace();
                            params.put("i" + o.getItem().getId(), "");
                        }

                    }

                    if (o.getItem().getType().getHtmlType().equals(Form.Type.HtmlType.url)) {
                        String text = ((EditText) o.getObject()).getText().toString();
                        if (((text.length() > 6) && (text.substring(0, 7).equals("http://"))) || text.startsWith("https://") || (text.length() <= 0)) {

                        } else {
                            text = "http://" + text;
                        }
                        params.put("i"+o.getItem().getId(), text);
                    }

                    if (o.getItem().getType().getHtmlType().equals(Form.Type.HtmlType.email)) {
                        EditText editText = (EditText)o.getObject();
                        params.put("i"+o.getItem().getId(), editText.getText().toString());
                    }

                    if (o.getItem().getType().getHtmlType().equals(Form.Type.HtmlType.number)) {
                        EditText editText = (EditText)o.getObject();
                        params.put("i"+o.getItem().getId(), editText.getText().toString());
                    }
                    if (o.getItem().getType().getHtmlType().equals(Form.Type.HtmlType.select)) {
                        Spinner spinner = (Spinner)o.getObject();

                        // The spinner's selected position indexes the item's selection list, and
                        // that entry's id is sent, so the spinner must list the choices in the
                        // same order.
                        params.put("i"+o.getItem().getId(), o.getItem().getSelectionList().get(spinner.getSelectedItemPosition()).getId()+"");
                    }

                    if (o.getItem().getType().getHtmlType().equals(Form.Type.HtmlType.photo)) {
                        // The item value holds the file path stored by onActivityResult. It is
                        // sent only when the path contains .jpg or .png in any letter case, and
                        // under a "photoi" key rather than "i".
                        String value = o.getItem().getValue();
                        if (value != null &&(value.toLowerCase().contains(".jpg")
                                ||value.toLowerCase().contains(".png"))) {

                            params.put("photoi"+o.getItem().getId(), value);
                        }


                    }
                }
                request.setParams(params);
                // Hiding the button blocks a second submit while the task runs; onPostExecute
                // shows the button again and hides the bar.
                progressbar.setVisibility(View.VISIBLE);
                button.setVisibility(View.GONE);
                Task task = new Task(request);
                task.execute();



            }
        });


        // The bar is created after the listener is attached, but clicks can only arrive after this
        // method returns, so the handler finds it set.
        progressbar = new ProgressBar(getActivity());

        progressbar.setVisibility(View.GONE);
        mContentView.addView(progressbar);
        getActivity().setProgressBarIndeterminateVisibility(false);

        // Restores the state saved on an earlier submit. A single-response form already marked
        // used shows its only-once text. Otherwise a stored voucher HTML for this form id is shown
        // again.
        if (!tab.getForm().isMultiResponse() &&  AppPreferences.getPreferences(getActivity(), AppPreferences.Pref.VOUCHER_USED, tab.getForm().getId()).equals("true")) {
            openVoucher(tab.getForm().getOnlyOnceText(), tab.getForm().getId());
        }else if (!AppPreferences.getPreferences(getActivity(), AppPreferences.Pref.VOUCHER, tab.getForm().getId()).isEmpty()) {
            openVoucher(AppPreferences.getPreferences(getActivity(), AppPreferences.Pref.VOUCHER, tab.getForm().getId()), tab.getForm().getId());
        }
    }

    /**
     * Posts the multipart form request off the main thread. The raw reply string is passed to
     * onPostExecute, which runs on the main thread and may touch views.
     */
    private class  Task  extends AsyncTask<String, Void, String> {
        FormRequest request;
        Task (FormRequest request) {this.request = request;}
        @Override
        protected String doInBackground(String... strings)
        {
            try
            {
                return AdamClient.getInstance().sendFormMultipartRequest(request);
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // On a parse or IO failure the empty string is returned. The JSONObject constructor
            // throws on it, so json stays null for the next step.
            return "";
        }
        @Override
        protected void onPreExecute()
        {
        }
        @Override
        protected void onProgressUpdate(Void... values)
        {
        }
        @Override
        protected void onPostExecute(String result)
        {
            progressbar.setVisibility(View.GONE);
            button.setVisibility(View.VISIBLE);
            JSONObject json = null;
            try {
                json= new JSONObject(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A default response is built first so that the error can still be set on it if
            // building from the JSON throws.
            AdamResponse response = new AdamResponse();
            try {
                response = new AdamResponse(json);
            }  catch (Exception ex) {
                // Any failure to build the response, including a null json, is reported with the
                // vocabulary's no-internet text.
                response.setError(Vocabulary.getFromPreferences(getActivity()).get("other_error_no_internet"));
            }

            // A non-empty error is shown in a dialog, and the entered form is left as it was.
            if (response.getError()!= null && response.getError().length() > 0) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(Vocabulary.getFromPreferences(getActivity()).get("other_error"))
                        .setMessage(response.getError())
                        .setNeutralButton("OK", null).show();
            }else {
                LOG.print("form send");
                setFormId(tab.getForm().getId());

                // The form is cleared only after a successful send.
                clearForm(tab.getForm().getId());

                // Multi-response forms go straight on to the reply handling. A single-response
                // form that is already marked used shows its only-once text and returns before any
                // voucher is stored.
                if (tab.getForm().isMultiResponse()) {

                }else {
                    // single-response form already used: show the only-once text
                    if (AppPreferences.getPreferences(getActivity(), AppPreferences.Pref.VOUCHER_USED, tab.getForm().getId()).equals("true")) {
                        openVoucher(tab.getForm().getOnlyOnceText(), tab.getForm().getId());
                        return;
                    }


                }
                // HTML replies are saved under VOUCHER for this form id, so onJsonDownload shows
                // them again after a rebuild until the user uses them.
                if (response.getType() == AdamResponse.Type.html) {
                    AppPreferences.setPreferences(getActivity(), AppPreferences.Pref.VOUCHER, tab.getForm().getId(), response.getHtml());
                    openVoucher(response.getHtml(), tab.getForm().getId());
                }else {
                    // For a non-HTML reply, a single-response form is marked used and switched to
                    // its only-once text. The server message is then shown in a dialog for both
                    // kinds of form.
                    if (!tab.getForm().isMultiResponse()) {
                        AppPreferences.setPreferences(getActivity(), AppPreferences.Pref.VOUCHER_USED, tab.getForm().getId(), "true");
                        openVoucher(tab.getForm().getOnlyOnceText(), tab.getForm().getId());
                    }
                    new AlertDialog.Builder(getActivity())
                            .setMessage(response.getMessage())
                            .setNeutralButton("OK", null).show();
                }



            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks only log; the selected item and preview are left unchanged.
        if (resultCode != Activity.RESULT_OK) {
            Log.d("test", ">>error");
        } else {
            Log.d("test", ">>resultCode " + resultCode + " requestCode " + requestCode);
            String picturePath = "";
            Bitmap bitmap;
            // A gallery pick is resolved to a file path through the MediaStore data column. That
            // path becomes the item value the submit loop checks, and a shrunken copy becomes the
            // preview.
            if (requestCode == REQUEST_GALLERY && resultCode == Activity.RESULT_OK && null != data) {
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                // Get the cursor
                Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                // Move to first row
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                picturePath = cursor.getString(columnIndex);
                bitmap = Helper.shrinkmethod(picturePath, 200, 100);
                cursor.close();

                selectedItem.setValue(picturePath);
                selectedImageView.setImageBitmap(bitmap);
            } else if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK && null != data
                    || resultCode == Activity.RESULT_OK) {

                // This branch sits inside the OK case, so it handles every OK result that is not a
                // gallery pick with data. It takes the path of selectedUri as the image file.
                Uri selectedImage = selectedUri;
                picturePath = selectedImage.getPath();

                ExifInterface exif = null;
                try {
                    exif = new ExifInterface(picturePath);
                    Log.d("test", "orientation accepted");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // If the EXIF data cannot be read, the orientation counts as normal and no
                // rotation is applied.
                int orientation = exif == null ? ExifInterface.ORIENTATION_NORMAL : exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                try {
                    if (exif != null) {
                        exif.saveAttributes();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }

                Log.d("test", "orientation" + orientation);
                bitmap = Helper.shrinkmethod(picturePath, 100, 100);

                // Only the 180 and 90 degree tags are corrected; any other orientation value
                // leaves the bitmap as decoded.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_180: {
                        bitmap = convertBitmapToCorrectOrientation(bitmap, 180);
                        break;
                    }
                    case ExifInterface.ORIENTATION_ROTATE_90: {
                        bitmap = convertBitmapToCorrectOrientation(bitmap, 90);
                        break;
                    }
                    default:
                        break;
                }


                selectedItem.setValue(picturePath);
                if (selectedImageView != null) {
                    selectedImageView.setImageBitmap(bitmap);
                }


                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                // A larger copy gets the same rotation and is written back over the original file
                // as JPEG at quality 80, so the file sent later is the corrected, re-encoded
                // image.
                Bitmap newBitmap = Helper.shrinkmethod(picturePath, 2500, 2500);

                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_180: {
                        newBitmap = convertBitmapToCorrectOrientation(newBitmap, 180);
                        break;
                    }
                    case ExifInterface.ORIENTATION_ROTATE_90: {
                        newBitmap = convertBitmapToCorrectOrientation(newBitmap, 90);
                        break;
                    }
                    default:
                        break;
                }

                try (FileOutputStream fos = new FileOutputStream(new File(picturePath))) {
                    newBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            // The preview is made visible after either branch, as long as an image view is
            // selected.
            if (selectedImageView != null) {
                selectedImageView.setVisibility(View.VISIBLE);
            }
            Log.d("test", "picturePath " + picturePath);

        }
    }

    @Override
    public void onResponse(AdamResponse response) {
        super.onResponse(response);
        if (response.hasError() == false) {
            if (getActivity() != null) {

            }
        }

    }

    @Override public void onErrorDownload(String messageRes) {

    }

    /**
     * Swaps the form for the after-send layout and shows the given HTML. The use button, once
     * confirmed, either returns a multi-response form to the form view or marks a single-response
     * form as used.
     */
    void openVoucher(String voucherHtml, final int formId) {
        final Vocabulary vocabulary = Vocabulary.getFromPreferences(getActivity());
        titleLayout.setVisibility(View.GONE);
        // This check reads VOUCHER without a form id. The check below then hides the button for a
        // used single-response form whatever this one decided.
        if (AppPreferences.getPreferences(getActivity(), AppPreferences.Pref.VOUCHER).equals("")) {
            afterSendButton.setVisibility(View.VISIBLE);
        }
        if (!tab.getForm().isMultiResponse() &&  AppPreferences.getPreferences(getActivity(), AppPreferences.Pref.VOUCHER_USED, tab.getForm().getId()).equals("true")) {
            afterSendButton.setVisibility(View.GONE);
        }
        // The HTML is wrapped in a div colored with the scheme's secondary font color, loaded with
        // no base URL, and shown on the secondary background.
        webView.loadDataWithBaseURL(null, "<div style='color:"+App.getInstance().getMobileApps().getConfig().getColorSchema().getFontSecondaryString()+"'>"+voucherHtml+"</div>", "text/html", "utf-8", null);
        webView.setBackgroundColor(App.getInstance().getMobileApps().getConfig().getColorSchema().getBgSecondary());
        afterSendButton.setText(vocabulary.get("form_dialog_use"));
        afterSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                //Yes button clicked
                                if (tab.getForm().isMultiResponse()) {
                                    afterSendLayout.setVisibility(View.GONE);
                                    mContentView.setVisibility(View.VISIBLE);
                                    titleLayout.setVisibility(View.VISIBLE);
                                    AppPreferences.setPreferences(getActivity(), AppPreferences.Pref.VOUCHER , formId, "");
                                }else {
                                    AppPreferences.setPreferences(getActivity(), AppPreferences.Pref.VOUCHER_USED , tab.getForm().getId(), "true");
                                    webView.loadDataWithBaseURL(null, "<div style='color:"+App.getInstance().getMobileApps().getConfig().getColorSchema().getFontSecondaryString()+"'>"+tab.getForm().getOnlyOnceText()+"</div>", "text/html", "utf-8", null);
                                    afterSendButton.setVisibility(View.GONE);
                                }
                                break;

                            // Declining leaves the voucher and all preferences unchanged.
                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(vocabulary.get("form_dialog_use_html_message"))
                        .setPositiveButton(vocabulary.get("form_dialog_use"), dialogClickListener)
                        .setNegativeButton(vocabulary.get("form_dialog_answer_no"), dialogClickListener).show();
            }
        });


        // The after-send layout is shown last, in every call, and the form content is hidden.
        afterSendLayout.setVisibility(View.VISIBLE);
        mContentView.setVisibility(View.GONE);
    }

}

/*
 * Shows one voucher from the App singleton's voucher list, chosen by the "position" argument.
 * Title, expiry, usage note and button text are filled from a Vocabulary read through
 * getFromPreferences. The voucher's HTML is drawn in a WebView, and its image is loaded by Picasso
 * into a Target kept in a field. The submit button rejects an expired voucher with an alert;
 * otherwise it asks for confirmation. It then calls AdamClient.useVouchers, replaces the shared
 * voucher list with the reply and pops this fragment off the back stack.
 */
package cz.nordevio.adamviewer.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.listener.OnJsonResponseListener;
import cz.nordevio.adamviewer.model.Vocabulary;
import cz.nordevio.adamviewer.model.Voucher;
import cz.nordevio.adamviewer.network.AdamClient;
import cz.nordevio.adamviewer.util.LOG;

import cz.nordevio.adamviewer.view.Button;
import cz.nordevio.adamviewer.view.TextViewPrimary;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import roboguice.inject.InjectView;

public class VoucherDetailFragment extends BaseFragment {

    public static final String TAG = VoucherDetailFragment.class.getSimpleName();


    @InjectView(R.id.title)
    TextViewPrimary title;

    @InjectView(R.id.buttonSubmit)
    Button buttonSubmit;

    @InjectView(R.id.image)
    ImageView image;

    @InjectView(R.id.relative_image_layout)
    RelativeLayout relative_image_layout;

    @InjectView(R.id.date_tv)
    TextView date_tv;

    @InjectView(R.id.use_text)
    TextView use_text;


    @InjectView(R.id.webview)
    WebView webview;

    /**
     * Picasso keeps only a weak reference to a Target, so this field holds it strongly until the
     * bitmap arrives; a local variable could be collected first and the image would never be set.
     */
    Target target;

    /**
     * The position is an index into App.getInstance().getVouchers() and is read back in
     * onViewCreated.
     */
    public static VoucherDetailFragment newInstance(int position) {
        VoucherDetailFragment fragment = new VoucherDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_voucher_detail, null);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        int position = getArguments().getInt("position");

        final Vocabulary vocabulary = Vocabulary.getFromPreferences(App.getInstance());
        // The index must be valid for the shared list as it is now; it was taken from the list
        // shown when the user tapped the item.
        final Voucher voucher = App.getInstance().getVouchers().get(position);

        // An empty expiration string hides the date row.
        if(voucher.getExpirationStr().length() > 0) {
            date_tv.setText(vocabulary.get("client_voucher_expiration_to") + " " + voucher.getExpirationStr());
        } else {
            date_tv.setVisibility(View.GONE);
        }

        date_tv.setText(vocabulary.get("client_voucher_expiration_to") + " " + voucher.getExpirationStr());

        buttonSubmit.setText(vocabulary.get("client_voucher_submit_button"));

        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A voucher counts as expired only when it has an expiration and that time in
                // milliseconds is before now; with expiration 1000 and now 2000 the alert is
                // shown, and with a null expiration the confirm dialog is always shown.
                if(voucher.getExpiration() != null && voucher.getExpiration().getTime() < new Date().getTime()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(vocabulary.get("other_voucher_expired")).setPositiveButton("Ok", null).show();
                } else {

                    // This Vocabulary is read again from the activity and shadows the outer one
                    // for the dialog and the callbacks.
                    final Vocabulary vocabulary = Vocabulary.getFromPreferences(getActivity());
                    // One listener serves both dialog buttons and tells them apart by the which
                    // value.
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which){
                                case DialogInterface.BUTTON_POSITIVE:

                                    // The server reply is the updated voucher list, and it
                                    // replaces the shared one.
                                    AdamClient.getInstance().useVouchers(voucher.getId(), new OnJsonResponseListener<List<Voucher>>() {
                                        @Override
                                        public void onResponse(List<Voucher> vouchers) {
                                            App.getInstance().setVouchers(vouchers);

                                            // The reply can arrive after the fragment is detached;
                                            // then getActivity is null and navigation is skipped,
                                            // though the shared list is still updated.
                                            if (getActivity() != null) {
                                                getActivity().getSupportFragmentManager().popBackStack();
                                            }
                                        }

                                        @Override
                                        public void onVolleyError(VolleyError e) {
                                            // The failure toast is shown only while an activity is
                                            // attached; the log line is written in both cases.
                                            if (getActivity() != null) {
                                                Toast.makeText(getActivity(), vocabulary.get("other_voucher_failed_to_use"), Toast.LENGTH_SHORT).show();
                                            }
                                            LOG.print("onVolleyError");
                                        }
                                    });

                                    break;

                                // Cancelling only closes the dialog; nothing is sent.
                                case DialogInterface.BUTTON_NEGATIVE:

                                    break;
                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(vocabulary.get("form_dialog_use_html_message")).setPositiveButton(vocabulary.get("form_dialog_use"), dialogClickListener)
                            .setNegativeButton(vocabulary.get("form_dialog_answer_no"), dialogClickListener).show();
                }
            }
        });

        // The usage note says whether the voucher can be used again or only once.
        if(voucher.isRepeat()) {
            use_text.setText(vocabulary.get("client_voucher_repeat"));
        } else {
            use_text.setText(vocabulary.get("client_voucher_only_once"));
        }

         title.setText(voucher.getName());


        // The secondary font color as a string is put straight into the CSS below, so it must be a
        // value CSS accepts.
        String color = App.getInstance().getMobileApps().getConfig().getColorSchema().getFontSecondaryString();
        webview.setBackgroundColor(App.getInstance().getMobileApps().getConfig().getColorSchema().getBgSecondary());
        // JavaScript and plugins are enabled and a WebChromeClient is set for the voucher HTML;
        // the focus settings stop the WebView and its children from taking focus.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setPluginState(WebSettings.PluginState.ON);
        webview.setWebChromeClient(new WebChromeClient());
        webview.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        webview.setFocusableInTouchMode(false);
        webview.setFocusable(false);



        LOG.print(voucher.getHtml());
        // The HTML is wrapped in a style rule for table cells and a colored div, so text and
        // tables use the secondary font color on the secondary background; with a null base URL,
        // relative links in it have no origin.
        webview.loadDataWithBaseURL(null,"<style>td, th {color: " + color + "}</style><div style='color:"+color+"'>" + voucher.getHtml() + "</div>", "text/html", "utf-8", null);
        webview.setVisibility(View.VISIBLE);

        target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                image.setImageBitmap(bitmap);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };

        try {
            // Only a voucher with an image gets a load; a null inside the getFull().getUrl() chain
            // throws NullPointerException, which is caught, so the image stays empty.
            if(voucher.getImage() != null) {
                Picasso.with(getActivity())
                        .load(voucher.getImage().getFull().getUrl())
                        .into(target);
            }
        } catch (NullPointerException e) {

        }

    }

    /**
     * Builds the same kind of menu as the tab fragments but with no voucher action, and without a
     * check for missing app data.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.uni_menu, menu);

        ArrayList<Integer> menuItems = new ArrayList<Integer>();
        menuItems.add(ACTION_PUSH);

        if(App.getInstance().getMobileApps().getAuthentication() != null && App.getInstance().getMobileApps().getAuthentication().getLoyaltyCards() != null) {
            menuItems.add(ACTION_LOYALTY_CARD);
        }

        if(getMobileApps().getFeedback() != null) menuItems.add(ACTION_FEEDBACK);

        if(App.getInstance().getMobileApps().getClient().isEnable_login()) {
            if(App.getInstance().getUser_2().isLogged()) {
                menuItems.add(ACTION_CLIENT_LOGOUT);
            } else {
                menuItems.add(ACTION_CLIENT_LOGIN);
            }
        }

        this.createOptionMenu(menu, menuItems);
        super.onCreateOptionsMenu(menu, inflater);
    }

}

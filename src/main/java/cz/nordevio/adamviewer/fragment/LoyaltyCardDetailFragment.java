/*
 * Shows one loyalty card in landscape: its picture, its non-blank text rows and its barcode image.
 * The card index from the arguments bundle selects an entry in the loyalty card list held by App.
 * onCreateView forces landscape and hides the action bar; onStop shows the bar again and may
 * switch back to portrait. Content is built only when data is loaded and onCreate found landscape
 * already requested, which a static flag records.
 */
package cz.nordevio.adamviewer.fragment;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.activity.MainActivity;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.listener.OnJsonDownlodListener;
import cz.nordevio.adamviewer.model.LoyaltyCard;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.util.LOG;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class LoyaltyCardDetailFragment extends BaseFragment implements OnJsonDownlodListener {

    /**
     * Because the flag is static, every instance shares it, and each onCreate overwrites it.
     */
    static boolean landscapeOrientation = false;

    public static final String TAG = LoyaltyCardDetailFragment.class.getSimpleName();

    @InjectView(R.id.list)
    LinearLayout list;

    @InjectView(R.id.image)
    ImageView image;

    Target target;

    int position;

    /**
     * Requests a garbage collection and stores the card index under "position".
     */
    public static LoyaltyCardDetailFragment newInstance(int position) {
        LoyaltyCardDetailFragment f = new LoyaltyCardDetailFragment();
        System.gc();
        Bundle args = new Bundle();
        args.putInt("position", position);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // This is read before onCreateView requests landscape. A creation while portrait is
        // requested sets it false, so no content is built; a creation while landscape is already
        // requested sets it true.
        landscapeOrientation = getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        super.onCreate(savedInstanceState);
        LOG.print("LoyaltyFrafment detail onCreate");
        // Cached in a field so that onJsonDownload can pick the card.
        position = getArguments().getInt("position");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_loyalty_card, null);

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        ((MainActivity)getActivity()).getSupportActionBar().hide();


        return v;
    }


    @Override
    public void onStop() {
        super.onStop();
        ((MainActivity)getActivity()).getSupportActionBar().show();
        // Portrait is requested back only when the flag is set; otherwise the landscape request
        // from onCreateView stays in force.
        if(landscapeOrientation) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        System.gc();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(landscapeOrientation && getMobileApps() != null) {
            onJsonDownload(getMobileApps());
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.uni_menu, menu);

        ArrayList<Integer> menuItems = new ArrayList<Integer>();
        menuItems.add(ACTION_PUSH);

        // Unlike the tab fragment, this menu offers no loyalty card or voucher actions.
        if (getMobileApps().getFeedback() != null) {
            menuItems.add(ACTION_FEEDBACK);
        }
        if (App.getInstance().getMobileApps().getClient().isEnable_login()) {
            if (App.getInstance().getUser_2().isLogged()) {
                menuItems.add(ACTION_CLIENT_LOGOUT);
            } else {
                menuItems.add(ACTION_CLIENT_LOGIN);
            }
        }

        createOptionMenu(menu, menuItems);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onJsonDownload(MobileApps mobileApps) {
        final LayoutInflater inflator = LayoutInflater.from(getActivity());

        LOG.print("position = "+position);
        // The card comes from App's data, not from the mobileApps argument, and position must be a
        // valid index into that list.
        final LoyaltyCard card = App.getInstance().getMobileApps().getAuthentication().getLoyaltyCards().get(position);
        String url = card.getImage_url();

        LOG.print("url = " + url);

        // The text rows and the barcode are appended only in this callback, once the card picture
        // has loaded or failed.
        Picasso.with(App.getInstance()).load(url).into(image, new Callback() {
            @Override
            public void onSuccess() {
                // Views are appended to list without clearing it first.
                List<String> rows = card.getRows();
                for (int i = 0; i < rows.size(); i++) {
                    // Blank rows are skipped; for example, "  " trims to length 0.
                    if (rows.get(i).trim().length() > 0) {
                        View v = inflator.inflate(R.layout.item_loyalty_card_text, null);
                        TextView tv = (TextView) v.findViewById(R.id.text);
                        tv.setText(rows.get(i));
                        list.addView(v);
                    }
                }
                View v = inflator.inflate(R.layout.item_loyalty_card_image, null);
                ImageView barcodeImage = (ImageView) v.findViewById(R.id.image);
                LOG.print("barcode "+card.getBarcode());
                // fit scales the barcode to the view's measured size, and centerInside keeps all
                // of it visible at its aspect ratio.
                Picasso.with(App.getInstance()).load(card.getBarcode()).fit().centerInside().into(barcodeImage);
                list.addView(v);
            }

            @Override
            public void onError() {
                // the card's texts and barcode are shown without its picture
                onSuccess();
            }
        });

    }

    @Override
    public void onErrorDownload(String messageRes) {

    }
}

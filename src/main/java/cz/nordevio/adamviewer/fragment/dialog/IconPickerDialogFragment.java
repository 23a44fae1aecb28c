/*
 * Shows a dialog with a grid of icons, each given as an {id, url} pair. newInstance copies the
 * list into the arguments, and onViewCreated reads it back into the icons field, sets the title
 * from the stored Vocabulary and binds IconAdapter to the grid. Tapping a cell passes that icon's
 * id and url to the target fragment and closes the dialog. The caller must therefore set a target
 * fragment that implements IconPickerDialogListener before the dialog is shown.
 */
package cz.nordevio.adamviewer.fragment.dialog;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseDialogFragment;
import cz.nordevio.adamviewer.model.Vocabulary;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * Grid of chat section icons; a pick is handed to the listener.
 */
public class IconPickerDialogFragment extends BaseDialogFragment {
    public static final String TAG = IconPickerDialogFragment.class.getSimpleName();

    @InjectView(R.id.title)
    TextView title;
    @InjectView(R.id.icons_grid)
    GridView iconsGrid;
    /**
     * Set in onViewCreated. IconAdapter and the click handler both index it by grid position, with
     * index 0 as the id and index 1 as the url.
     */
    List<String[]> icons;

    public interface IconPickerDialogListener {
        void onFinishPickerDialog(String id, String url);
    }

    /**
     * The picked icon goes to the target fragment, an IconPickerDialogListener.
     *
     * @param icons    icons as {id, url}
     * @return DialogFragment
     */
    public static IconPickerDialogFragment newInstance(List<String[]> icons) {
        IconPickerDialogFragment fragment = new IconPickerDialogFragment();

        Bundle args = new Bundle();
        // The list is copied into an ArrayList because putSerializable needs a Serializable type.
        // Adding to or removing from the caller's list afterwards does not change the copy.
        args.putSerializable("icons", new ArrayList<String[]>(icons));
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_icon_picker, null);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Reads back the list stored by newInstance, so the dialog has to be created through that
        // method.
        icons = (List<String[]>) getArguments().getSerializable("icons");
        title.setText(Vocabulary.getFromPreferences(getActivity()).get("chat_section_choose_icon"));
        iconsGrid.setAdapter(new IconAdapter());
        iconsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position matches the adapter's index into icons. The target fragment
                // must implement IconPickerDialogListener, otherwise the cast on the next line
                // fails.
                String[] icon = icons.get(position);
                ((IconPickerDialogListener) getTargetFragment()).onFinishPickerDialog(icon[0], icon[1]);
                // Closes the dialog right after the listener call, so each pick is reported only
                // once.
                dismiss();
            }
        });
    }

    private class IconAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return icons.size();
        }

        @Override
        public String[] getItem(int position) {
            return icons.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the item id.
            return position;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            // Reuses a recycled cell when the grid passes one in, and inflates item_icon_picker
            // only when it does not.
            if (v == null) {
                v = getActivity().getLayoutInflater().inflate(R.layout.item_icon_picker, null);
            }
            final ImageView image = (ImageView) v.findViewById(R.id.icon_iv);
            // The tint is applied in onSuccess, after loading, so the color filter lands on the
            // loaded drawable.
            Picasso.with(getActivity()).load(getItem(position)[1]).into(image, new Callback() {
                @Override
                public void onSuccess() {
                    // Tints the icon with the primary background color from the app's cached
                    // MobileApps config. SRC_ATOP paints that color only over the icon's own
                    // pixels, so the icon keeps its shape.
                    int mColor = App.getInstance().getMobileApps().getConfig().getColorSchema().getBgPrimary();
                    image.getDrawable().setColorFilter(new PorterDuffColorFilter(mColor, PorterDuff.Mode.SRC_ATOP));
                }

                @Override
                public void onError() {

                }
            });
            return v;
        }
    }
}

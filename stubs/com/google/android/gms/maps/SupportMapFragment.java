/*
 * Stand-in for Google Play Services' SupportMapFragment (the library is not served here).
 * A support-v4 Fragment (usable from a layout <fragment class=...> tag) whose view is empty;
 * getMap() always hands out the same GoogleMap, which keeps what is set on it.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(inflater.getContext());
    }

    public GoogleMap getMap() {
        // Never null; Play Services' version can be.
        return map;
    }
}

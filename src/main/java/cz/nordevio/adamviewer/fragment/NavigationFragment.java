/*
 * Shows contact branches on a Google map and lets the user start navigation to one of them.
 * newInstance turns contact groups into a serializable Branch list and records the chosen branch's
 * index in the static selectedBranch. onCreateView inflates the map layout and wires the
 * navigation button, and onViewCreated starts MyAsyncTask, which geocodes each branch address over
 * HTTP on a background thread. When geocoding finishes, onPostExecute calls setUpMapIfNeeded,
 * which draws markers from the filled coordinates, so markers appear only after that sequence
 * completes. Marker taps and the navigation button both go through selectedBranch, which is static
 * and so shared by every instance.
 */
package cz.nordevio.adamviewer.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.activity.MainActivity;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.model.Branch;
import cz.nordevio.adamviewer.model.Vocabulary;
import cz.nordevio.adamviewer.util.AdamLog;
import cz.nordevio.adamviewer.view.GraphicsHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NavigationFragment extends BaseFragment implements LocationListener, DialogInterface.OnClickListener, DialogInterface.OnDismissListener {

    public static String TAG = NavigationFragment.class.getSimpleName();
    /**
     * Kept static so the inflated map layout outlives a single instance; onCreateView detaches it
     * from its old parent and falls back to it when inflating fails.
     */
    private static View v;
    private GoogleMap mMap;
    MyAsyncTask mTask;
    Button navButton;

    private LocationManager locationManager;
    /**
     * Location updates arrive at most every 400 ms and only after 1000 m of movement;
     * onLocationChanged stops them after the first one.
     */
    private static final long MIN_TIME = 400;
    private static final float MIN_DISTANCE = 1000;
    List<Branch> branches;
    /**
     * Index into branches of the branch the camera centres on and the navigation button targets;
     * being static, newInstance resets it and marker taps change it for all instances.
     */
    static int selectedBranch = 0;


    /**
     * Groups whose street or city is missing (getValue returned null) are skipped, and i only
     * advances for kept groups, so selectedBranch indexes the filtered list: with groups A (no
     * city), B, C and C selected, B is 0 and C becomes 1. The selection is matched by name, so
     * with two equal names the later one wins.
     */
    public static NavigationFragment newInstance(ContactFragment.ContactGroup selectedGroup, List<ContactFragment.ContactGroup> groupContactList, int position) {
        NavigationFragment f = new NavigationFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);

        ArrayList<Branch> branches = new ArrayList();
        selectedBranch = 0;
        int i = 0;
        for (ContactFragment.ContactGroup c : groupContactList) {
            Branch b = new Branch();
            b.setName(getValue(ContactFragment.ContactGroup.Name.tr_name, c.getGroupContactList()));
            b.setStreet(getValue(ContactFragment.ContactGroup.Name.tr_street, c.getGroupContactList()));
            b.setCity(getValue(ContactFragment.ContactGroup.Name.tr_city, c.getGroupContactList()));

            if (b.getStreet() == null || b.getCity() == null) {
                continue;
            }
            branches.add(b);
            if (b.getName().equals(getValue(ContactFragment.ContactGroup.Name.tr_name, selectedGroup.getGroupContactList()))) {

                selectedBranch = i;

            }
            i++;
        }
        args.putSerializable("branches", branches);
        f.setArguments(args);
        return f;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read only the first time, so later view recreations keep the same list,
        // including coordinates already set by geocoding.
        if (branches == null) {
            branches = (List<Branch>) this.getArguments().getSerializable("branches");
        }
        Branch selectedB = branches.get(selectedBranch);

        // Null streets were filtered out in newInstance, so only an empty street reaches here; no
        // layout is inflated on this path and the method returns whatever the static v holds.
        if (selectedB.getStreet().isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle(Vocabulary.getFromPreferences(getActivity()).get("other_maps_no_location"));

            builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // OK removes this fragment and shows the action bar again; the cast assumes
                    // the host is MainActivity.
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .remove(NavigationFragment.this).commit();

                    MainActivity activity = (MainActivity) getActivity();
                    activity.getSupportActionBar().show();

                }
            });
            AlertDialog alert = builder.create();
            alert.show();


        } else {
            // Detach the previously created view from its old parent before inflating again.
            if (v != null) {
                ViewGroup parent = (ViewGroup) v.getParent();
                if (parent != null) {
                    parent.removeView(v);
                }
                // The old view's button is wired too, so if the inflate below fails the reused
                // view still has a working listener.
                loadGoogleMap();
            }
            try {
                // On failure v keeps the detached view from the earlier instance, which then
                // becomes this fragment's view.
                v = inflater.inflate(R.layout.mapview2, container, false);
                loadGoogleMap();
            } catch (InflateException e) {
				/* map is already there, just return view as it is */
            }
        }

        return v;
    }


    /**
     * Compares names by reference, which works for enum constants, and returns the first match or
     * null when the name is absent; newInstance relies on that null to drop incomplete groups.
     */
    private static String getValue(ContactFragment.ContactGroup.Name name, List<Pair<ContactFragment.ContactGroup.Name, String>> list) {
        for (Pair<ContactFragment.ContactGroup.Name, String> pair : list) {
            if (pair.first == name) {
                return pair.second;
            }
        }
        return null;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Geocoding restarts each time a view is created, and the map is only set up once it has
        // finished.
        mTask = new MyAsyncTask();
        mTask.execute();

    }


    public void loadGoogleMap() {

        // Looks the button up in the static v, so v must already hold an inflated layout.
        navButton = (Button) v.findViewById(R.id.btn_navigation);
        navButton.bringToFront();

        navButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The destination is read at click time, so it follows the latest marker tap.
                // Locale.ENGLISH keeps a dot as decimal separator: lat 50.08 and lon 14.42 give
                // daddr=50.080000,14.420000.
                final String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?daddr=%f,%f", branches.get(selectedBranch).getLat(), branches.get(selectedBranch).getLon());
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                // An explicit class name sends the intent straight to the Maps app's activity
                // instead of letting the system pick a handler.
                intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                startActivity(intent);
            }
        });
    }

    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null && getActivity() != null && getActivity().getSupportFragmentManager() != null) {
            // Try to obtain the map from the SupportMapFragment.
            SupportMapFragment fragment = (SupportMapFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.map);
            // If the map fragment is not found nothing is set up and mMap stays null, so a later
            // call can try again.
            if (fragment != null) {
                mMap = ((SupportMapFragment)
                        getActivity().getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
                //Check if Google Maps is installed
                if (isGoogleMapsInstalled()) {
                    // Check if we were successful in obtaining the map.
                    if (mMap != null) {
                        setUpMap();
                    }
                } else {
                    //Create the builder for showing a prompt for installing Google Maps
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    // The dialog cannot be cancelled, so its single Install button is the only way
                    // out.
                    builder.setMessage("Install Google Maps");
                    builder.setCancelable(false);
                    builder.setPositiveButton("Install", getGoogleMapsListener());
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        }
    }


    /**
     * Adds a marker for every geocoded branch, moves the camera to the selected branch
     * and requests location updates.
     * <p/>
     * Only called when mMap is not null.
     */
    private void setUpMap() {
        Bitmap icon = null;
        //Before HONEYCOMB the marker is used without recoloring
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
           icon = BitmapFactory.decodeResource(App.getInstance().getResources(), R.drawable.marker_branch_2);
        } else {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // Decoding as mutable yields bitmaps whose pixels may be altered; marker_branch_2 is
            // tinted with the configured primary background colour and marker_branch_3 is then
            // layered onto it.
            options.inMutable = true;
            Bitmap bitmapMarker2 = BitmapFactory.decodeResource(App.getInstance().getResources(), R.drawable.marker_branch_2, options);
            Bitmap bitmapMarker3 = BitmapFactory.decodeResource(App.getInstance().getResources(), R.drawable.marker_branch_3, options);
            bitmapMarker2 = GraphicsHelper.changeColor(bitmapMarker2, App.getInstance().getMobileApps().getConfig().getColorSchema().getBgPrimary(),false);
            icon = GraphicsHelper.addBitmap(bitmapMarker2, bitmapMarker3);
        }


        Log.d("test", "branches " + branches.size());
        for (int i = 0; i < branches.size(); i++) {
            // A latitude of -1 marks a branch that geocoding did not fill, so it gets no marker.
            if (branches.get(i).getLat() != -1) {
                LatLng POSITION = new LatLng(branches.get(i).getLat(), branches.get(i).getLon());

                mMap.addMarker(new MarkerOptions().position(POSITION).title(branches.get(i).getName())
                        .icon(BitmapDescriptorFactory.fromBitmap(icon)));
            }
            mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker selectedMarker) {

                    // Picks the branch whose name equals the tapped marker's title, the last one
                    // if names repeat. Returning false lets the map keep its default behaviour of
                    // centring on the marker and opening its info window.
                    for (int i = 0; i < branches.size(); i++) {
                        if (branches.get(i).getName().equals(selectedMarker.getTitle())) {
                            selectedBranch = i;
                        }
                    }

                    return false;
                }
            });
            // Zooms to level 12 around the selected branch, whichever one newInstance or a tap
            // chose.
            CameraUpdate cameraUpdate = CameraUpdateFactory
                    .newLatLngZoom(new LatLng(branches.get(selectedBranch).getLat(), branches.get(selectedBranch).getLon()), 12);
            mMap.animateCamera(cameraUpdate);
            locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                    MIN_TIME, MIN_DISTANCE, this);
        }
    }


    @Override
    public void onDestroy() {
        // Removes updates only when a request was made, so the fragment is not called after it is
        // destroyed.
        if (locationManager != null) locationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Unregisters on the first fix; the location itself is not read.
        locationManager.removeUpdates(this);
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }


    public boolean isGoogleMapsInstalled() {
        try {
            // getApplicationInfo throws NameNotFoundException when the Maps package is absent,
            // which is the only case returning false.
            getActivity().getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public DialogInterface.OnClickListener getGoogleMapsListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                //Take user to Google Play to install Google Maps
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.maps"));
                // The market: URI opens the Maps listing in the Play Store, after which the host
                // activity is finished.
                startActivity(intent);
                getActivity().finish();
                setUpMapIfNeeded();
            }
        };
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }

    /**
     * Geocodes every branch off the main thread, then builds the map on the main thread;
     * inputStream and result are fields reused across all branches of the loop.
     */
    class MyAsyncTask extends AsyncTask<String, String, Void> {
        InputStream inputStream = null;
        String result = "";

        // Geocodes each branch address to fill in its coordinates.
        @Override
        protected Void doInBackground(String... params) {

            for (int i = 0; i < branches.size(); i++) {
                // Street and city are joined with '+' and spaces turned into '+': street "Main St
                // 5" and city "Prague" give Main+St+5+Prague.
                String addressStr = branches.get(i).getStreet() + "+" + branches.get(i).getCity();
                addressStr = addressStr.replace(" ", "+");
                String url_select = "http://maps.google.com/maps/api/geocode/json?sensor=true&address=" + addressStr;
                AdamLog.i("test", addressStr);
                AdamLog.i("test", "http://maps.google.com/maps/api/geocode/json?sensor=true&address=" + addressStr);

                try {
                    HttpGet httpGet = new HttpGet(url_select);
                    HttpClient httpClient = new DefaultHttpClient();

                    StringBuilder sBuilder = new StringBuilder();

                    try {
                        // A new client is made per branch; a protocol or I/O error is printed and
                        // leaves sBuilder empty or partial, which then fails the JSON parsing
                        // below.
                        HttpResponse httpResponse = httpClient.execute(httpGet);
                        HttpEntity httpEntity = httpResponse.getEntity();
                        inputStream = httpEntity.getContent();
                        int c;
                        // Reads one byte at a time and casts each to a char, so each byte becomes
                        // one character of the result.
                        while ((c = inputStream.read()) != -1) {
                            sBuilder.append((char) c);
                        }

                    } catch (ClientProtocolException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (inputStream != null) inputStream.close();
                    result = sBuilder.toString();
                    Log.d("test", "branches res " + branches.size());
                    Log.d("test", "branches res " + result.length());
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // A JSON error, such as an empty results array making getJSONObject(0)
                        // throw, is printed and leaves that branch's coordinates unchanged; any
                        // other exception is swallowed by the outer catch, and the loop goes on
                        // with the next branch.
                        jsonObject = new JSONObject(result.toString());
                        // The loop runs once with k = 0, so only the first geocoding result is
                        // used.
                        for (int k = 0; k < 1; k++) {
                            branches.get(i).setLat(((JSONArray) jsonObject.get("results")).getJSONObject(k)
                                            .getJSONObject("geometry").getJSONObject("location")
                                            .getDouble("lat")
                            );
                            branches.get(i).setLon(((JSONArray) jsonObject.get("results")).getJSONObject(k)
                                            .getJSONObject("geometry").getJSONObject("location")
                                            .getDouble("lng")
                            );
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                } catch (Exception ex) {

                }

            }

            return null;
        }


        @Override
        protected void onPostExecute(Void v) {
                // Runs on the main thread after every branch has been processed, so the markers
                // see the coordinates just set.
                setUpMapIfNeeded();

        }
    }

}

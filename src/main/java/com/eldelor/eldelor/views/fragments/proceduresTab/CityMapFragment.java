/*
 * Shows courts and stations as custom-icon markers on a Google map, frames the camera around them,
 * and opens a place details screen when a marker's info window is tapped. Two asynchronous events
 * must both happen before markers are drawn: the map finishes loading (onMapLoaded sets mapReady)
 * and the place lists arrive (finishedLoading). Whichever of the two comes second calls setData.
 * MapInfoWindow maps marker titles back to places, supplying both the callout view and the click
 * target.
 */
package com.eldelor.eldelor.views.fragments.proceduresTab;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.eldelor.eldelor.R;
import com.eldelor.eldelor.data.Place;
import com.eldelor.eldelor.views.fragments.MyFragment;
import com.eldelor.eldelor.views.fragments.homeTab.PlaceDetailsFragment;
import com.eldelor.eldelor.views.myViews.PlaceCallOutView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;

public class CityMapFragment extends MyFragment implements GoogleMap.OnMapLoadedCallback, OnMapReadyCallback {
    /**
     * This stays null until onMapReady. onResume and onPause check it to decide whether to forward
     * lifecycle calls to the map view.
     */
    private GoogleMap googleMap;
    private ArrayList<Place> courts;
    private ArrayList<Place> stations;

    private MapView mapView;
    /**
     * onMapLoaded sets this. Together with finishedLoading it makes setData run only after both
     * the map and the data are ready.
     */
    private boolean mapReady = false;
    /**
     * This is set once place lists have arrived, though either list may still be null.
     */
    private boolean finishedLoading;

    private MapInfoWindow mapInfoWindow;

    @Override
    public int getLayoutID() {
        return R.layout.city_map_fragment_layout;
    }

    @Override
    public void initialViews() {
        mapInfoWindow = new MapInfoWindow();

        mapView = (MapView) findViewById(R.id.city_map_view);
        // The MapView gets its own onCreate with the saved state before getMapAsync, which later
        // calls onMapReady on this fragment.
        mapView.onCreate(getSavedInstanceState());
        mapView.getMapAsync(this);
    }

    @Override
    public void setListeners() {

    }

    @Override
    public void postActions() {

    }

    @Override
    protected void setFragment() {

    }

    @Override
    public void initialArguments() {

    }

    @Override
    public void fetch() {

    }

    @Override
    public void itemSelected(int pos) {

    }

    @Override
    public ArrayList<String> getOptions() {
        return null;
    }

    /**
     * The map view follows the fragment's pauses. Its first resume waits for the map, in
     * onMapReady.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (googleMap != null)
            mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (googleMap != null)
            mapView.onPause();
    }

    @Override
    public void onMapLoaded() {
        mapReady = true;

        if(finishedLoading)
            setData();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mapView.onResume();

        this.googleMap = googleMap;
        this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        this.googleMap.getUiSettings().setMapToolbarEnabled(false);
        // The click listener is registered here, but the info window adapter is set only in
        // setData, after the place map has been filled.
        this.googleMap.setOnInfoWindowClickListener(mapInfoWindow.getListener());
        // onMapLoaded fires once the map has rendered, meeting one of the two conditions for
        // setData.
        this.googleMap.setOnMapLoadedCallback(this);
    }

    /**
     * If the map is already loaded, markers are drawn at once; otherwise onMapLoaded draws them
     * later. A repeat call replaces the stored lists.
     */
    public void finishedLoading(ArrayList<Place> courtList, ArrayList<Place> stationList) {
        courts = courtList;
        stations = stationList;

        finishedLoading = true;

        if(mapReady)
            setData();
    }

    private void setData() {
        // Clearing first removes markers from an earlier call, so a second setData does not
        // duplicate pins.
        googleMap.clear();

        ArrayList<Place> allPlaces = new ArrayList<>();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // Courts are pinned before stations, and both add their positions to the same bounds
        // builder.
        if(courts != null && !courts.isEmpty()) {
            pinPlaces(courts, R.drawable.icon_basic_10_court, builder);
            allPlaces.addAll(courts);
        }

        if(stations != null && !stations.isEmpty()) {
            pinPlaces(stations, R.drawable.icon_basic_11_station, builder);
            allPlaces.addAll(stations);
        }

        // The bounds cover every pinned place. The camera then fits all of them, inset by the
        // padding in pixels. With no place there are no bounds, and the camera stays.
        if (!allPlaces.isEmpty()) {
            LatLngBounds bounds = builder.build();
            int padding = getContext().getResources().getDimensionPixelOffset(R.dimen.form_line_height_card);
            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
        }

        // The adapter receives every pinned place, courts first, keyed by name.
        mapInfoWindow.setPlaces(allPlaces);
        googleMap.setInfoWindowAdapter(mapInfoWindow);
    }

    /**
     * For each place, the icon id is stored on the place and its position is added to the bounds.
     * A marker is then built from the inflated marker layout with the drawable rendered to a
     * bitmap. The marker title is the place name, which MapInfoWindow later uses as the lookup
     * key.
     */
    private void pinPlaces(ArrayList<Place> placeList, int resID, LatLngBounds.Builder builder) {
        for(Place place : placeList) {
            place.pinResID = resID;
            MarkerOptions markerOptions = new MarkerOptions();
            LatLng latLng = new LatLng(place.latitude, place.longitude);
            builder.include(latLng);
            markerOptions.position(latLng);
            View pinView = inflate(R.layout.marker_layout);
            ImageView icon = (ImageView) pinView.findViewById(R.id.marker_icon);
            icon.setImageDrawable(getDrawable(resID));
            Bitmap bitmap = createDrawableFromView(getContext(), pinView);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
            markerOptions.title(place.name);
            googleMap.addMarker(markerOptions);
        }
    }

    // Convert a view to bitmap
    public static Bitmap createDrawableFromView(Context context, View view) {
        // The context must be an Activity, because it is cast to reach the window manager for the
        // display size.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.buildDrawingCache();
        // The bitmap takes the view's measured width and height, and the view is then drawn into
        // it through a canvas.
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }

    /**
     * Holds places keyed by marker title. A later place with the same name replaces an earlier one
     * in the map.
     */
    class MapInfoWindow implements GoogleMap.InfoWindowAdapter {
        private HashMap<String, Place> places = new HashMap<>();
        private GoogleMap.OnInfoWindowClickListener listener = new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // The title set in pinPlaces is the key that leads back to the Place.
                Place data = places.get(marker.getTitle());

                Bundle reportsBundle = new Bundle();
                // A "place_details" event is logged with the place id and the map source tag
                // before the details screen opens.
                reportsBundle.putInt("id", data.id);
                reportsBundle.putInt("from", PlaceDetailsFragment.TAG_FROM_MAP);
                getEldelorActivity().logEvent("place_details", reportsBundle);

                MyFragment fragment = new PlaceDetailsFragment();

                Bundle bundle = new Bundle();
                // The whole Place is passed as a serializable under "place".
                bundle.putSerializable("place", data);
                fragment.setArguments(bundle);

                addFragment(fragment);
            }
        };

        GoogleMap.OnInfoWindowClickListener getListener() {
            return listener;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            String pinTitle = marker.getTitle();
            Place data = places.get(pinTitle);

            PlaceCallOutView calloutView = new PlaceCallOutView(getContext(), data);
            return calloutView.getRootView();
        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }

        void setPlaces(ArrayList<Place> places) {
            // A new map replaces the old one, so places from an earlier setData call are dropped.
            this.places = new HashMap<>();
            for(Place place: places) {
                this.places.put(place.name, place);
            }
        }
    }
}

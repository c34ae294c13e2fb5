/*
 * Shows one place: its name, its address, an optional description, a call button for each phone
 * number, a row for each link, and a still map with a single pin. The place comes from the PLACE
 * argument, or, when that argument is absent, from a GET to "about_us/", and both paths end in
 * finishedLoading filling the views. finishedLoading also creates the map view and asks for the
 * map. onMapReady then resumes the map view and stores googleMap, which gates the later resume and
 * pause forwarding. onMapLoaded draws the pin and centres on it at zoom 15.
 */
package com.eldelor.eldelor.views.fragments.homeTab;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldelor.eldelor.R;
import com.eldelor.eldelor.controller.Request;
import com.eldelor.eldelor.controller.Requester;
import com.eldelor.eldelor.data.Ad;
import com.eldelor.eldelor.data.Place;
import com.eldelor.eldelor.views.fragments.MyFragment;
import com.eldelor.eldelor.views.fragments.proceduresTab.CityMapFragment;
import com.eldelor.eldelor.views.inheritedViews.FontHelper;
import com.eldelor.eldelor.views.myViews.LoadingView;
import com.eldelor.eldelor.views.myViews.RoundCornerButton;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class PlaceDetailsFragment extends MyFragment implements Requester.ObjectWaiter ,
        View.OnClickListener , OnMapReadyCallback , GoogleMap.OnMapLoadedCallback{
    /**
     * Class constants
     */
    public static final String LOG_TAG = "place_details";
    /**
     * Argument key for the Serializable place. initialArguments checks whether it is present to
     * choose between showing that place and showing the about-us place.
     */
    public static final String PLACE = "place";
    public static final String TAG_ID = "id";
    public static final String TAG_FROM = "from";
    public static final int TAG_FROM_MAP = 0;
    public static final int TAG_FROM_LIST = 1;
    /**
     * Views
     */
    private TextView name;
    private TextView address;
    private TextView description;
    private View descriptionContainer;
    private MapView mapView;
    private LoadingView loadingView;
    private View content;
    private RoundCornerButton route;
    private LinearLayout numbersList;
    /**
     * Data
     */
    private Place place;
    private ArrayList<RoundCornerButton> phoneButtons;
    /**
     * True when no place argument was given. It picks the title in postActions, and since place
     * then stays null, fetch loads the about-us place.
     */
    private boolean aboutUs;
    /**
     * Stays null until onMapReady. While it is null, onResume and onPause don't forward to
     * mapView.
     */
    private GoogleMap googleMap;

    /**
     * MyFragment Override methods
     */
    @Override
    public int getLayoutID() {
        return R.layout.place_details_fragment_layout;
    }

    @Override
    public void initialViews() {
        phoneButtons = new ArrayList<>();
        content = findViewById(R.id.place_details_content);
        loadingView = new LoadingView(findViewById(R.id.place_details_loading));
        // Content stays hidden behind the loading view until finishedLoading swaps them.
        content.setVisibility(View.GONE);
        loadingView.setState(LoadingView.LOADING);
        name = (TextView)findViewById(R.id.place_details_name);
        LinearLayout buttonsContainer = (LinearLayout)findViewById(R.id.place_details_buttons);
        name.setTypeface(FontHelper.getInstance(getContext()).getPersianTextTypeface(Typeface.BOLD));
        address = (TextView)findViewById(R.id.place_details_address);
        // The route button is built in code. onClick compares against its root view to detect
        // route taps.
        route = new RoundCornerButton(getContext() ,
                getDrawable(R.drawable.icon_basic_14_route) ,
                getStringFromResources(R.string.route));
        buttonsContainer.addView(route.getRootView());
        // Every row gets the form_line_height height: the route button here, and each phone and
        // link row in finishedLoading.
        LinearLayout.LayoutParams parameter = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (int)getContext().getResources().getDimension(R.dimen.form_line_height)
        );
        route.getRootView().setLayoutParams(parameter);
        description = (TextView)findViewById(R.id.place_details_description);
        descriptionContainer = findViewById(R.id.place_details_description_container);
        numbersList = (LinearLayout)findViewById(R.id.place_details_numbers_list);
        mapView = (MapView)findViewById(R.id.place_details_map);
    }

    @Override
    public void setListeners() {
        route.setOnClickListener(this);
    }

    @Override
    public void postActions() {
        if (!aboutUs) {
            getEldelorActivity().setTitle(R.string.place_details);
        }
        else {
            getEldelorActivity().setTitle(R.string.about_us);
        }
    }

    @Override
    public void initialArguments() {
        if (getArguments() != null && getArguments().containsKey(PLACE)) {
            place = (Place) getArguments().getSerializable(PLACE);
            aboutUs = false;
        } else {
            aboutUs = true;
        }
    }

    @Override
    public void fetch() {
        // A place passed as an argument is shown at once with no network call. Otherwise the
        // about-us place is requested as a Place.class response, which arrives in onSuccess or
        // onFailure.
        if (place != null) {
            finishedLoading();
        } else {
            Request request = new Request(Request.GET, "about_us/", Place.class, this);
            request(request);
        }
    }

    /**
     * Requires place to be non-null. Each call appends buttons to numbersList and phoneButtons
     * again, so it should run once per view.
     */
    private void finishedLoading(){
        loadingView.setState(LoadingView.DONE);
        content.setVisibility(View.VISIBLE);
        name.setText(place.name);
        address.setText(place.address);
        boolean hasPhone = false , hasLink = false;
        // A literal "null" text counts as no description, so the whole description container is
        // hidden.
        if (place.description != null && !place.description.isEmpty() && !place.description.equals("null"))
            description.setText(place.description);
        else {
            descriptionContainer.setVisibility(View.GONE);
        }
        if (place.phone_numbers != null && !place.phone_numbers.isEmpty()) {
            hasPhone = true;
            // The button at index i in phoneButtons matches the number at index i in
            // place.phone_numbers, and onClick relies on this.
            for (int i = 0 ; i < place.phone_numbers.size() ; i++) {
                RoundCornerButton phoneButton = new RoundCornerButton(getContext(),
                        getDrawable(R.drawable.icon_basic_13_call),
                        place.phone_numbers.get(i) + "+");
                phoneButtons.add(phoneButton);
                numbersList.addView(phoneButton.getRootView());
                LinearLayout.LayoutParams parameter = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        (int)getContext().getResources().getDimension(R.dimen.form_line_height)
                );
                phoneButton.getRootView().setLayoutParams(parameter);
                phoneButton.setOnClickListener(this);
            }
        }
        if (place.links != null && !place.links.isEmpty()){
            hasLink = true;
            // Link buttons get no click listener and are not added to phoneButtons, so onClick
            // ignores them.
            for (Ad ad : place.links) {
                RoundCornerButton linkButton = new RoundCornerButton(getContext() , ad.image , ad.title);
                numbersList.addView(linkButton.getRootView());
                LinearLayout.LayoutParams parameter = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        (int)getContext().getResources().getDimension(R.dimen.form_line_height)
                );
                linkButton.getRootView().setLayoutParams(parameter);
            }
        }
        // The list is hidden only when neither phones nor links added any rows.
        if (!hasPhone && !hasLink) {
            numbersList.setVisibility(View.GONE);
        }
        // The map view must get onCreate, with the saved state, before getMapAsync can be called.
        mapView.onCreate(getSavedInstanceState());
        mapView.getMapAsync(this);
    }

    @Override
    public void itemSelected(int id) {

    }

    @Override
    public ArrayList<String> getOptions() {
        return null;
    }

    /**
    * ObjectWaiter Interface's methods
    * */
    @Override
    public void onSuccess(int statusCode, int id, Object response) {
        place = (Place)response;
        // Only the about-us place gets this pin here. A place passed as an argument keeps the
        // pinResID it already carries.
        place.pinResID = R.drawable.icon_map_00_pin;
        finishedLoading();
    }

    /**
     * {@link Requester.ObjectWaiter} Interface's methods
     */
    @Override
    public void onFailure(int statusCode, int id) {
        // Tapping the loading view asks for the about-us place again.
        loadingView.setState(statusCode);
        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingView.setState(LoadingView.LOADING);
                // place is still null, so fetch sends the about-us request again.
                fetch();
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == route.getRootView()) {
            // Builds the destination as "latitude , longitude", for example "35.7 , 51.4", and
            // sends it as the daddr of a maps URL opened with ACTION_VIEW.
            String location = place.latitude + " , " + place.longitude;
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse("http://maps.google.com/maps?daddr=" + location));
            startActivity(intent);
        } else {
            // Finds the tapped view among phoneButtons by index. For example, tapping the second
            // button dials place.phone_numbers.get(1).
            for (int i = 0 ; i < phoneButtons.size() ; i ++) {
                if (phoneButtons.get(i).getRootView() == view) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:+" + place.phone_numbers.get(i)));
                    startActivity(intent);
                }
            }
        }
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
    public void onMapReady(GoogleMap googleMap) {
        // This is the map view's first resume. After this, googleMap is set, so onResume and
        // onPause forward to it.
        mapView.onResume();
        this.googleMap = googleMap;
        // All gestures are off, so the map acts as a fixed preview.
        googleMap.getUiSettings().setAllGesturesEnabled(false);
        googleMap.setOnMapLoadedCallback(this);
    }

    @Override
    public void onMapLoaded() {
        // The marker icon is marker_layout inflated with the place's pin drawable, then turned
        // into a bitmap by CityMapFragment.createDrawableFromView.
        LatLng latLng = new LatLng(place.latitude, place.longitude);
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        RelativeLayout markerLayout = (RelativeLayout)inflate(R.layout.marker_layout);
        ImageView imageView = (ImageView)markerLayout.findViewById(R.id.marker_icon);
        imageView.setImageDrawable(getDrawable(place.pinResID));
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(
                CityMapFragment.createDrawableFromView(getContext() ,
                        markerLayout)));
        googleMap.addMarker(markerOptions);
        // Jumps without animation to zoom 15 centred on the pin.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng , 15));
    }
}

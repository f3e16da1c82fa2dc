/*
 * Shows a map of the drivers in the passenger's region and keeps their markers moving.
 * onCreateView sets up the map, centres it on the GPS position and requests the driver list. The
 * response fills drivers and, in the same order, adds one marker per driver to markers, so index i
 * in one list matches index i in the other. While the fragment is resumed, a local broadcast
 * receiver takes "pushlocation" intents and animates the matching driver's marker to the pushed
 * coordinates. Tapping a marker fills the bottom panel and the static fields from the driver whose
 * full name equals the marker title.
 */
package passenger.incity;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.liveo.ui.RoundedImageView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import kz.talrolor.shymdriver.R;

import model.CarModel;
import model.CarType;
import model.Driver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

import utils.GPSTracker;
import utils.Url;

public class EmptyDriverCityFragment extends Fragment implements GoogleMap.OnMarkerClickListener {
	
	/**
	 * Details of the driver tapped last, written by onMarkerClick. Because they are static, they
	 * outlive this fragment instance and are shared by every instance.
	 */
	public static String fullNameText 	= "";
	public static String carNameText    = "";
	public static String carNumberText  = "";
	public static String avatarUrl      = "";
	/**
	 * Driver id of the tapped driver as a decimal string, so id 42 is stored as "42".
	 */
	public static String receiverId     = "";
	
	private View view                     = null;
	private GoogleMap googleMap           = null;
	private SharedPreferences.Editor editor        = null;
	private SharedPreferences          prefs   	   = null;
	private Url                        url         = new Url();
	/**
	 * Null until getDriversByRegionId runs, and replaced by a new list on each load.
	 */
	private List<Driver>               drivers      = null;
	/**
	 * Parallel to drivers: addMarkersToMap appends one marker per driver in list order, and
	 * updateLocation relies on this when it uses a driver's index to pick its marker.
	 */
	private List<Marker>               markers      = new ArrayList<Marker>();
	private String                     phoneNumberText = "";
	private TextView                   fullName        = null;
	private TextView                   rating          = null;
	private TextView                   carName         = null;
	private RoundedImageView           avatar          = null;
	private RelativeLayout             bottomLayout    = null;
	private GPSTracker                 gps             = null;
	private BroadcastReceiver          myReceiverOrder = null;
	private LinearLayout               mSweetSheet3;
	
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// A view kept from an earlier call is detached from its old parent before a new one is
		// inflated.
		if (view != null) {
		    ViewGroup parent = (ViewGroup) view.getParent();
		    if (parent != null)
		        parent.removeView(view);
		}
		// If inflation fails, the error is only logged and view keeps its earlier value, which is
		// null on the first call.
		try {
		    view = inflater.inflate(R.layout.empty_driver_city, container, false);
		} 
		catch (InflateException e) {
			Log.e("Map Exception", e.toString());
		}
		  
		   
		if(Build.VERSION.SDK_INT >= 23) {
		    if (ContextCompat.checkSelfPermission(getActivity(),Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
		        && ContextCompat.checkSelfPermission(getActivity(),Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {}
		}
		
		gps = new GPSTracker(getActivity());

		// editor and prefs open the same private preferences file; prefs supplies regionId and id
		// for the driver request.
		editor = getActivity().getSharedPreferences("SHYMDRIVER", Context.MODE_PRIVATE).edit();
		prefs  = getActivity().getSharedPreferences("SHYMDRIVER", Context.MODE_PRIVATE);
		
		bottomLayout = (RelativeLayout)view.findViewById(R.id.bottomlayout); 
		fullName     = (TextView)view.findViewById(R.id.textView97);
		rating       = (TextView)view.findViewById(R.id.textView98);
		carName      = (TextView)view.findViewById(R.id.textView99);
		avatar       = (RoundedImageView)view.findViewById(R.id.imageView20);

		// The map is set up and the drivers are requested only when Play services report success;
		// otherwise googleMap stays null and no markers are loaded.
		if( checkPlayServices() ){
			googleMap = ((SupportMapFragment)getChildFragmentManager()
					.findFragmentById(R.id.map)).getMap();
				googleMap.getUiSettings().setMyLocationButtonEnabled(true);
				googleMap.getUiSettings().setCompassEnabled(true);
				googleMap.getUiSettings().setRotateGesturesEnabled(true);
				googleMap.getUiSettings().setZoomGesturesEnabled(true);
				googleMap.setMyLocationEnabled(true);
				googleMap.setOnMarkerClickListener(this);
				
				// The camera is placed first, while the driver request is still pending.
				displayLocation();
				getDriversByRegionId();
		}
		
		if (googleMap != null)
		googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng latLng) {
			}
		});
		
		// The receiver is only built here. onResume registers it and onPause unregisters it, so
		// location pushes are handled only while the fragment is resumed.
		myReceiverOrder = new BroadcastReceiver(){ 
			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent.getAction().equals("pushlocation")){
					receiveLocation(intent);
				}
			 }
		 };
		 
		return view;
	}
	
	/**
	 * Reads and logs each extra of a location push, then passes the same intent to updateLocation,
	 * which reads the extras again.
	 */
	private void receiveLocation(Intent intent){
		
		
		String fullName     = intent.getStringExtra("fullName");
		String phoneNumber  = intent.getStringExtra("phoneNumber");
		String avatar       = intent.getStringExtra("avatar");
		String carId 	    = intent.getStringExtra("carId");
		String carYear      = intent.getStringExtra("carYear");
		String carNameId    = intent.getStringExtra("carNameId");
		String carNumber    = intent.getStringExtra("carNumber");
		String isBusy       = intent.getStringExtra("isBusy");
		String locationUpdatedDate = intent.getStringExtra("locationUpdatedDate");
		String latitude     = intent.getStringExtra("latitude");
		String longitude    = intent.getStringExtra("longitude");
		String userId       = intent.getStringExtra("userId");
		
		Log.e("Full Name", fullName);
		Log.e("Phone Number", phoneNumber);
		Log.e("Avatar", avatar);
		Log.e("CarId", carId);
		Log.e("Car Year", carYear);
		Log.e("Car Name Id", carNameId);
		Log.e("Car Number", carNumber);
		Log.e("is Busy", isBusy);
		Log.e("locationUpdatedDate", locationUpdatedDate);
		Log.e("latitude", latitude);
		Log.e("longitude", longitude);
		Log.e("userId", userId);
		
		updateLocation(intent);
		
    }
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Called only for its dialog or toast; the result is ignored here.
		checkPlayServices();
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(myReceiverOrder,new IntentFilter("pushlocation"));
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(myReceiverOrder);
	}
	
	/**
     * Method to verify google play services on the device
     * */
    private boolean checkPlayServices() {
    	
        // Returns true only for SUCCESS. A recoverable error shows the Play services resolution
        // dialog with request code PLAY_SERVICES_RESOLUTION_REQUEST, any other error shows a
        // toast, and both cases return false.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(),PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } 
            else {
                Toast.makeText(getActivity(),
                        "This device is not supported.", Toast.LENGTH_LONG)
                        .show(); 
            }
            return false;
        }
        return true;
    }
    
    private void getDriversByRegionId(){
    	
    	// A fresh list on every load, and an earlier load's markers are dropped; onMarkerClick and
    	// updateLocation read this same list.
    	drivers = new ArrayList<Driver>();
    	markers.clear();
    	
		// The POST carries the stored regionId (default "16" when none is stored) and the stored
		// user id as createrId. The timeout is 60*60*60*1000 = 216,000,000 ms, or 60 hours.
		Ion.with(getActivity())
		.load(url.getDriversByRegionId())
		.setTimeout(60 * 60 * 60 * 1000)
		.setBodyParameter("regionId", prefs.getString("regionId", "16"))
		.setBodyParameter("createrId", prefs.getString("id", ""))
		.asString()
		.setCallback(new FutureCallback<String>() {
    	    @Override
    	    public void onCompleted(Exception e, String result) {
    	    	// Expects a JSON array of driver objects. A missing or mistyped key makes the
    	    	// getter throw and the catch below logs it; drivers parsed before that point stay
    	    	// in the list but get no markers.
    	    	if(e == null){
    	    		Log.e("getDriversByRegionId ", result);
    	    		try{
    	    			JSONArray jsonArray = new JSONArray(result);
    	    			
    	    			for (int i = 0; i < jsonArray.length(); i++) {
    	    				JSONObject objectItem = jsonArray.getJSONObject(i);
    		   	            Driver  driver           = new Driver();
    	    				
       	                    driver.setLatitude(objectItem.getDouble("latitude"));
    			            driver.setLongitude(objectItem.getDouble("longitude"));
    			            driver.setDriverId(objectItem.getInt("userId"));
    			            driver.setFullName(objectItem.getString("fullName"));
    			            driver.setPhoneNumber(objectItem.getString("phoneNumber"));
    			            driver.setAvatar(objectItem.getString("avatar"));
    			            driver.setCarNumber(objectItem.getString("carNumber"));
    			            driver.setCarNameId(objectItem.getLong("carNameId"));
    			            driver.setIsBusy(objectItem.getString("isBusy"));
    			            
    			            drivers.add(driver);
    	    			}
    	    			
    			        addMarkersToMap(drivers);
    	    			
     	    		}
    	    		catch(Exception ex){Log.e("Exception ", ex.toString());}
    	    	}
    	    	else
    	    		Log.e("error ", e.toString());
    	    }
    	});
    }
    
    /**
     * Adds one marker per driver, titled with the full name and placed at the driver's
     * coordinates. isBusy "0" gets the green icon and any other value gets the yellow one. Markers
     * are appended in list order, which keeps markers aligned with drivers.
     */
    private void addMarkersToMap(List<Driver> drivers){
    	
    	for(int i = 0; i < drivers.size(); i++){
    
    		if(drivers.get(i).getIsBusy().equals("0")){
    			Marker marker = googleMap.addMarker(new MarkerOptions().position(new LatLng(drivers.get(i).getLatitude(), drivers.get(i).getLongitude()))
    		    		.title(drivers.get(i).getFullName())
    		    		.icon(BitmapDescriptorFactory.fromResource(R.drawable.driver_green)));
    			markers.add(marker);
    		}
    		else{
    			Marker marker = googleMap.addMarker(new MarkerOptions().position(new LatLng(drivers.get(i).getLatitude(), drivers.get(i).getLongitude()))
    		    		.title(drivers.get(i).getFullName())
    		    		.icon(BitmapDescriptorFactory.fromResource(R.drawable.driver_yellow)));
    			markers.add(marker);
    		}
    	}
    }

	/**
	 * Scans all drivers and takes the last one whose full name equals the marker title. With no
	 * match, the static fields keep the previous tap's values and the car id stays 0. Returning
	 * true consumes the tap, so the map skips its default info window and camera move.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		Log.e("clicked", "true");
		
		bottomLayout.setVisibility(View.VISIBLE);
		
		long userCarNameId = 0;
		
		for(int i = 0; i < drivers.size(); i++){
	
			Driver driver = drivers.get(i);
			
			if(drivers.get(i).getFullName().equals(marker.getTitle())){
				
				 fullNameText = driver.getFullName();
		         phoneNumberText  = driver.getPhoneNumber();
		         driver.getIsBusy();
		         avatarUrl = driver.getAvatar();
		     	 userCarNameId = driver.getCarNameId(); 
		         carNumberText = driver.getCarNumber();
		         
		         receiverId    = ""+driver.getDriverId(); 
			}
		}
		
		fullName.setText(fullNameText);
	    // The rating is a fixed string and is not read from the driver.
	    rating.setText("5/10");
	    
	    // Loads the avatar from url.userImageUrl plus the stored avatar value, centre-cropped to
	    // 60x60, showing the default photo while loading and on failure.
	    Picasso.with(getActivity())
		.load(url.userImageUrl+avatarUrl)
		.placeholder(R.drawable.user_photo)
		.error(R.drawable.user_photo)
		.resize(60, 60)
		.centerCrop()
		.into(avatar);
	    
	    // The car label is the brand name followed by the model name. A model or brand not stored
	    // locally leaves its part out.
	    CarModel carModelM = DataSupport.find(CarModel.class, userCarNameId);
     	String carModelName = carModelM == null ? "" : carModelM.getName();
     	List<CarType> brendList = DataSupport.where("id =?", carModelM == null ? "" : ""+carModelM.getBrendId())
     												 .order("name")
     												 .find(CarType.class);
     	// When several brands match, the first one by name is used.
     	String carTypeName = brendList.isEmpty() ? "" : brendList.get(0).getName();
     	
     	carName.setText(carTypeName+" "+carModelName);

     	// Holds the same label as the panel: brand "A" and model "B" give "A B", and both parts
     	// missing gives a single space.
     	carNameText    = carTypeName+" "+carModelName;
		
    	return true;
    }
    
    /**
     * Moves the camera at once to the GPS tracker's current coordinates, then animates to zoom
     * level 13.
     */
    private void displayLocation() {
        
    	CameraUpdate center = CameraUpdateFactory.newLatLng(new LatLng(gps.getLatitude(), gps.getLongitude()));
	    CameraUpdate zoom	= CameraUpdateFactory.zoomTo(13);
	 
	    googleMap.moveCamera(center);
	    googleMap.animateCamera(zoom);
    }
    
    /**
     * Finds the first driver whose id equals the userId extra and animates that driver's marker,
     * at the same index in markers, from its current position to the pushed coordinates over
     * 30,000 ms. Nothing happens when no markers exist yet or the id is unknown. A userId extra
     * that is not an integer makes parseInt throw NumberFormatException.
     */
    private void updateLocation(Intent intent) {
        
       	String fullName     = intent.getStringExtra("fullName");
		String phoneNumber  = intent.getStringExtra("phoneNumber");
		String avatar       = intent.getStringExtra("avatar");
		String carId 	    = intent.getStringExtra("carId");
		String carYear      = intent.getStringExtra("carYear");
		String carNameId    = intent.getStringExtra("carNameId");
		String carNumber    = intent.getStringExtra("carNumber");
		String isBusy       = intent.getStringExtra("isBusy");
		String locationUpdatedDate = intent.getStringExtra("locationUpdatedDate");
		String latitude     = intent.getStringExtra("latitude");
		String longitude    = intent.getStringExtra("longitude");
		
		int userId = Integer.parseInt(intent.getStringExtra("userId")); 
		 
		  
		if(markers.size() > 0){
		  for(int i = 0; i < drivers.size(); i++){
			  if(drivers.get(i).getDriverId() == userId){
				  
        		  final Marker marker = markers.get(i);
        		  
                  final LatLng finalPosition = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
                  final LatLng startPosition = marker.getPosition();
                  
                  Log.e("start lat", startPosition.latitude+"");
                  Log.e("start lng", startPosition.longitude+"");

                  Log.e("finish lat", finalPosition.latitude+"");
                  Log.e("finish lat", finalPosition.longitude+"");
                  
                  ValueAnimator valueAnimator= new ValueAnimator();
                  
                  valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                      @Override
	                      public void onAnimationUpdate(ValueAnimator animation) {
	                          // Each frame maps the animated fraction, from 0 to 1, to a point on
	                          // the straight line between start and end; a fraction of 0.5 places
	                          // the marker halfway.
	                          float v = animation.getAnimatedFraction();
	                          LatLng newPosition = interpolate(v, startPosition, finalPosition);
	                          marker.setPosition(newPosition);
	                      }
	                  });
                  
                  valueAnimator.setFloatValues(0, 1); 
                  valueAnimator.setDuration(30000);
                  valueAnimator.start();
                  break;
			  }
		  }
		}
    }
    
    /**
     * Returns the first driver with the given id, or null when none matches.
     */
    private Driver getUserPositionById(int userId){
    	
    	Driver driver = null;
    	for(int i = 0; i < drivers.size(); i++){
			  if(userId == drivers.get(i).getDriverId()){
				  driver = drivers.get(i);
				  break;
			  }
		}
    	return driver;
	}
    
    /**
     * Great-circle distance by the spherical law of cosines. The angle between the two points is
     * converted to degrees, multiplied by 60 nautical miles per degree and by 1.1515 to give
     * statute miles; then 'K' converts to kilometres, 'N' converts to nautical miles, and any
     * other unit keeps miles. For example, a one-degree arc gives 60 * 1.1515 = 69.09 miles, or
     * about 111.19 km.
     */
    private double distance(double lat1, double lon1, double lat2, double lon2, char unit) {
		  double theta = lon1 - lon2;
		  double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
		  dist = Math.acos(dist);
		  dist = rad2deg(dist); 
		  dist = dist * 60 * 1.1515;
		  if (unit == 'K') {
		    dist = dist * 1.609344;
		  } else if (unit == 'N') {
		  	dist = dist * 0.8684;
		    }
		  return (dist);
    }
    
    private double deg2rad(double deg) {
		  return (deg * Math.PI / 180.0);
    }

    private double rad2deg(double rad) {
		  return (rad * 180.0 / Math.PI);
    }
    
    /**
     * Linear interpolation of latitude and longitude separately: a fraction of 0.25 from (0, 0) to
     * (8, 4) gives (2, 1).
     */
    public LatLng interpolate(float fraction, LatLng a, LatLng b) {
    	  
        // function to calculate a LatLng for given fraction between a & b
        double lat = (b.latitude - a.latitude) * fraction + a.latitude;
        double lng = (b.longitude - a.longitude) * fraction + a.longitude;
        return new LatLng(lat, lng);
    }
}

/*
 * Shows lens sellers on a map built on a framework MapFragment, or an offline layout when the
 * connection check fails. onCreate sets up the map, starts a LoadMarkersTask with this instance's
 * filter and positions the camera. onToggleClicked clears the pins and starts a new task for the
 * annual-care list or the full list. Each task downloads and parses the seller XML on a worker
 * thread, then adds one marker per specialist element on the UI thread. The map and task fields
 * are written only in onCreate's online branch and in onToggleClicked.
 */
package cz.peldanor.otto_lenses_reminder;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.SlidingDrawer;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Extends the framework Activity, so the map is found with getFragmentManager and must be a
 * framework MapFragment.
 */
public class GoogleMapsActivity_ZAL extends Activity {
    /**
     * Starting camera centres in degrees; the Slovak localisation of the lenses string selects
     * SLOVAKIA and any other selects PRAGUE.
     */
    static final LatLng PRAGUE = new LatLng(50.099, 14.418);
    static final LatLng SLOVAKIA = new LatLng(48.313, 18.088);

    /**
     * Holds the map only after the online layout is set; markers are added and cleared here.
     */
    private GoogleMap map;
    /**
     * Most recently started load, which a toggle cancels before replacing it.
     */
    private LoadMarkersTask loadMarkersTask;
    /**
     * Belongs to each instance: a value given to setFilter is used only by this same instance's
     * onCreate, as the key for its first load.
     */
    private String filter = "ALL";
    /**
     * Tag for debug logging, which also needs the conf_debug resource to be 1.
     */
    private static final String TAG = "OTTO";

	
	
	public void setFilter(String setFilter) {
        filter = setFilter;
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        
        // create class object
        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());

        // get Internet status
        boolean isInternetConnection = cd.isConnectingToInternet();

        // check for Internet status
        if (!isInternetConnection) {
        		// No connection: the offline layout is shown and neither the map nor a load is
        		// prepared.
        		setContentView(R.layout.activity_map_offline);
        } else {
        		setContentView(R.layout.activity_map);
        		
	        	// Looks up the map fragment declared with id map in activity_map and takes its
	        	// GoogleMap.
	        	MapFragment mapFragment = (MapFragment)getFragmentManager().findFragmentById(R.id.map);
	
	        	map = mapFragment.getMap();
	    
			map.setMyLocationEnabled(true); // show marker to my current location
			
			// The toast is shown at once, since the pins arrive only after the background load
			// ends.
			Toast.makeText(this, this.getResources().getString(R.string.info_loading_pins_all), Toast.LENGTH_LONG).show();
	
			loadMarkersTask = new LoadMarkersTask();
			// The fetch and parse run on a worker thread; the markers are added later in
			// onPostExecute.
			loadMarkersTask.execute(filter);		
			
			// Move the camera instantly to location with a zoom of 6.
			if (getResources().getString(R.string.lenses).equals("Šošovky")) {
				// Slovensko
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(SLOVAKIA, 6));
			} else {
				// Cesko
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(PRAGUE, 6));
			}
	
			// Zoom in, animating the camera.
			map.animateCamera(CameraUpdateFactory.zoomTo(8), 2000, null);   
        }
    }

    public void onToggleClicked(View view) {
        // Is the toggle on?
        boolean toggle_on = ((ToggleButton) view).isChecked();
        
        // Old pins are removed first, otherwise the new filter's pins would pile on top of the
        // previous set; a load still running is cancelled, so that its pins don't follow the clear.
        loadMarkersTask.cancel(false);
        map.clear();
        
        // Closing the drawer with the toggle leaves the map in view while the new list loads.
        SlidingDrawer slidingDrawer = (SlidingDrawer) findViewById(R.id.map_preferences);
		slidingDrawer.close();
        
        // A checked toggle loads "PKRP", the annual-care list, and an unchecked one loads "ALL"; a
        // new task is built each time because one AsyncTask runs only once.
        if (toggle_on) {
			Toast.makeText(this, this.getResources().getString(R.string.info_loading_pins_anual_care), Toast.LENGTH_LONG).show();
			loadMarkersTask = new LoadMarkersTask();
	        loadMarkersTask.execute("PKRP");
        } else {
        	Toast.makeText(this, this.getResources().getString(R.string.info_loading_pins_all), Toast.LENGTH_LONG).show();
			loadMarkersTask = new LoadMarkersTask();
	        loadMarkersTask.execute("ALL");
        }
    }

    /**
     * Input is the list key, there is no progress type, and the result is the specialist NodeList,
     * or null when loading failed.
     */
    class LoadMarkersTask extends AsyncTask<String, NodeList, NodeList> {
        protected NodeList doInBackground(String... args) {
                DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
                // Entity references are kept as reference nodes instead of being expanded into
                // their text.
                domFactory.setExpandEntityReferences(false);
                String url;

                try {
                        if (args[0] == "PKRP") {
                                url = getResources().getString(R.string.url_sellers_anual_care);
                        } else {
                                url = getResources().getString(R.string.url_sellers_all);
                        }
                        
                        if (getResources().getInteger(R.integer.conf_debug) == 1) {
	                        Log.d(TAG, "Jde se načítat soubor: " + url);
                        }
                        
                        // Parse XML
                        DocumentBuilder builder = domFactory.newDocumentBuilder();
                        // The URL string is opened as a URI and parsed into a DOM tree; network or
                        // XML errors jump to the catch.
                        Document doc = builder.parse(url);

                        if (getResources().getInteger(R.integer.conf_debug) == 1) {                        
	                        Log.d(TAG, "XML načten");
                        }
                        
                        // Finds specialist elements at any depth, in document order; zero matches
                        // give an empty map without the error toast.
                        NodeList stores = doc.getElementsByTagName("specialist");					
                        
                        if (getResources().getInteger(R.integer.conf_debug) == 1) {
	                        Log.d(TAG, "Je v něm specialistů: " + String.valueOf(stores.getLength()));
                        }
                        return stores;
                } catch (Exception e) {
                        // Logs the failure only when conf_debug is 1 and falls through to the null
                        // return.
                        if (getResources().getInteger(R.integer.conf_debug) == 1) {
	                        Log.d(TAG, "Soubor s XML prodejci se nepodařilo načíst, protože: " + e);
                        }
                }

                // A null result makes onPostExecute show the connection notice instead of pins.
                return null;
        }

        /**
         * Called on the UI thread after a task that was not cancelled, so markers can be added to
         * the map here.
         */
        protected void onPostExecute(NodeList stores) {
            super.onPostExecute(stores);

            if (stores == null) {
                Toast.makeText(GoogleMapsActivity_ZAL.this, getResources().getString(R.string.err_isnt_internet), Toast.LENGTH_LONG).show();
                return;
            }

                // A bad entry (unparsable lat or lon, unknown icon) throws and is skipped, so later
                // stores still get their pins.
                for (int counter = 0; counter < stores.getLength(); counter++) {
                    try {
                        // A missing attribute comes back as an empty string, not null, so the text
                        // building below never sees null.
                        Element store = (Element) stores.item(counter);
                        // ziskam vlastnosti pro pin

                        String name = store.getAttribute("name");
                        String company = store.getAttribute("company");
                        String address = store.getAttribute("address");
                        String city = store.getAttribute("city");
                        String postal_code = store.getAttribute("postal_code");
                        String state = store.getAttribute("state");
                        String stringLat = store.getAttribute("lat");
                        String stringLon = store.getAttribute("lon");
                        String icon = store.getAttribute("icon");
                        String phone = store.getAttribute("phone");
                        
                        // For example, icon "2" leads to the drawable named gmap_pin_2, resolved
                        // by name through getIdentifier.
                        String iconImage = "gmap_pin_" + icon;
                        
                        // Coordinates must use a dot decimal, as in "14.42"; an empty value or
                        // "14,42" throws NumberFormatException.
                        Double lat = Double.valueOf(stringLat);
                        Double lon = Double.valueOf(stringLon);
                        
                        // The title joins name and company, for example "A - B", and adds " (tel.:
                        // 123)" only when phone is not empty. The snippet lists address, postal
                        // code and city, then the state in brackets.
                        map.addMarker(new MarkerOptions()
                            .position(new LatLng(lat, lon))
                            .title(name + " - " + company + (!"".equals(phone) ? " (tel.: " + phone + ")" : ""))
                            .snippet(address + ", " + postal_code + " " + city + " (" + state + ")")
                            .icon(BitmapDescriptorFactory.fromResource(getResources().getIdentifier(iconImage, "drawable",getPackageName())))
                            
                        );
                        
                    } catch (Exception e) {
            		// Logging of a skipped entry happens only when conf_debug is 1.
            		if (getResources().getInteger(R.integer.conf_debug) == 1) {
	                    Log.d(TAG, "Značky nevypsány, protože: " + e);
            		}
                    }
                }
        	}
    }
}

/*
 * Resolves a free-text address to a Location on a background thread. doInBackground first asks
 * GeocodeHandler, then queries the Google Geocoding JSON endpoint; if that answers with status OK,
 * the first match's coordinates replace the local result. Failures during the request or the JSON
 * parsing are recorded in the shared error field. onPostExecute reads that field on the UI thread
 * to show a toast and call noInternetConnection, then hands the location to postExecute, which
 * subclasses implement together with noInternetConnection.
 */
package de.fenvivel.schafkopf.threads;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import de.fenvivel.schafkopf.handler.GeocodeHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Resolves an address to a location, first with the own geocoder and then with the
 * Google Geocoding API
 */
public abstract class CalcDistances extends AsyncTask<String, Integer, Location> {
    /**
     * Serves as the Context for GeocodeHandler and Toast, and as the thread target for posting the
     * toast.
     */
    Activity activity;
    // The timeout for connecting and reading in millisecond
    int timeout;
    /**
     * Set by doInBackground on any request or parse failure and checked in onPostExecute; null
     * means no failure was recorded.
     */
    String error;

    public CalcDistances(Activity activity, int timeout) {
        this.activity = activity;
        this.timeout = timeout;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Location doInBackground(String... params) {
        String request;

        // Replace escaped line breaks ("\n" as text) with ", "
        String address = params[0].replace("\\n", ", ");

        // Get Location from own geocoder
        Location loc = new GeocodeHandler(activity).getLocation(address);

        // Get Location from Google API
        try {
            // The address is URL-encoded as UTF-8, so spaces and commas are escaped, and the
            // results are requested in German.
            request = "https://maps.googleapis.com/maps/api/geocode/json?address=" + URLEncoder.encode(address, "UTF-8") + "&language=de&key=YOUR_API_KEY&sensor=true";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        StringBuilder response = new StringBuilder();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.connect();

            int responseCode = connection.getResponseCode();
            // Both 200 and 201 count as success; any other code only sets error and leaves
            // response empty.
            if (responseCode == HttpURLConnection.HTTP_OK
                    || responseCode == HttpURLConnection.HTTP_CREATED) {
                BufferedReader input = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line;
                while ((line = input.readLine()) != null) {
                    // readLine strips line ends, so each line is re-terminated before the whole
                    // body is parsed at once below.
                    response.append(line)
                            .append("\n");
                }
                input.close();
            } else {
                error = "Unknown HTTP error";
            }
        } catch (SocketTimeoutException e) {
            error = "Keine Verbindung zum Server möglich. Überprüfe deine Internetverbindung";
        } catch (MalformedURLException e) {
            error = "Ungültiger Suchbegriff - Verwenden sie keine Sonderzeichen";
        } catch (IOException e) {
            error = "Keine Verbindung zum Server möglich. Überprüfe deine Internetverbindung";
        } catch (Exception e) {
            error = e.getMessage();
        } finally {
            // connection is still null if openConnection threw, so disconnect is only attempted on
            // an opened connection.
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                    error = "Error at closing HTTP connection";
                }
            }
        }

        // On any recorded failure the GeocodeHandler result, which may be null, is returned
        // without parsing the empty response.
        if (error != null) {
            return loc;
        }

        // We have a HTTP response, now decode the JSON
        double lng;
        double lat;
        String latlng, longitude, latitude;
        try {
            JSONObject json = new JSONObject(response.toString());
            String result = json.getString("status");
            // Any other status skips parsing and leaves the local geocoder result in loc.
            if (result.equals("OK")) {
                JSONArray results = json.getJSONArray("results");
                // Only the first match is used; on an empty array getJSONObject(0) throws
                // JSONException, which the catch below handles.
                JSONObject zero = results.getJSONObject(0);
                JSONObject positionChild = zero.getJSONObject("geometry");
                JSONObject position = positionChild.getJSONObject("location");

                latitude = position.getString("lat");
                longitude = position.getString("lng");

                latlng = latitude + ", " + longitude;
                Log.d("MAPSAPI", "latlng " + latlng);
                // The new Location takes the address as its provider name; lat and lng arrive as
                // strings, so "48.137" is parsed by Double.valueOf into 48.137.
                loc = new Location(address);
                lng = Double.valueOf(longitude);
                lat = Double.valueOf(latitude);
                loc.setLongitude(lng);
                loc.setLatitude(lat);
            }
        } catch (JSONException e) {
            // A malformed body sets error and returns null, so postExecute gets null even if the
            // local geocoder found a location.
            Log.e("JSON ERROR", e.getMessage(), e);
            error = "Es konnten keine gültigen Daten empfangen werden";
            return null;
        }
        return loc;
    }

    @Override
    protected void onPostExecute(Location location) {
        // The toast and noInternetConnection run first, and postExecute is called whether or not
        // an error occurred.
        if (error != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
                }
            });
            noInternetConnection();
        }
        postExecute(location);
        super.onPostExecute(location);
    }

    /**
     * Update UI
     */
    public abstract void postExecute(Location location);

    /**
     * Do something if there is no internet connection
     */
    public abstract void noInternetConnection();

    /**
     * Check if there is a network connection
     * @param context The context to get the network connection manager
     * @return true if there is a network connection, false otherwise
     */
    public static boolean isNetworkAvailable(Context context) {
        // getSystemService can return null, in which case the method reports no connection.
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        boolean isConnected = false;
        if(cm != null) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // A network that is still connecting counts as available, as does one with no active
            // network info reported as false.
            isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        }
        return isConnected;
    }

}

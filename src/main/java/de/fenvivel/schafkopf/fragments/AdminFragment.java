/*
 * Admin screen that imports event and inn data from PDF files and checks the loaded events against
 * inn opening times. The load button starts CaptureDataFromWeb, which copies the bundled PDFs into
 * app storage and then hands off to a background thread running evaluateData. That thread parses
 * both PDFs, shows the parse log, writes events to Firebase and to termine_asset.txt, and sends
 * one geocoding request per inn. The shared requests counter, lowered through anfrageBeendet,
 * detects the last reply, which starts dataToString and shows the log in a dialog. The check
 * button lists, for each inn, the weekdays of an event on which it has no opening times.
 */
package de.fenvivel.schafkopf.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;

import de.fenvivel.schafkopf.R;
import de.fenvivel.schafkopf.Startseite;
import de.fenvivel.schafkopf.alarm.service.SingleAlarmManager;
import de.fenvivel.schafkopf.application.Applikation;
import de.fenvivel.schafkopf.database.FirebaseHelper;
import de.fenvivel.schafkopf.datasource.DataParser;
import de.fenvivel.schafkopf.datasource.DataSupplier;
import de.fenvivel.schafkopf.datasource.helper.FileHelper;
import de.fenvivel.schafkopf.datasource.log.Logger;
import de.fenvivel.schafkopf.datasource.obj.Termin;
import de.fenvivel.schafkopf.datasource.obj.TerminPlus;
import de.fenvivel.schafkopf.datasource.obj.Wirt;
import de.fenvivel.schafkopf.datasource.obj.WirtPlus;
import de.fenvivel.schafkopf.handler.AssetHandler;
import de.fenvivel.schafkopf.handler.DateHelper;
import de.fenvivel.schafkopf.handler.SharedPreferencesHandler;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONObject;

public class AdminFragment extends Fragment {

    Dialog progressDialog;
    /**
     * Set by evaluateData before any geocoding request is queued; the Volley reply listeners write
     * each located inn through it.
     */
    FirebaseHelper firebaseHelper;

    /**
     * Count of geocoding replies still pending. It stays -1 until evaluateData sets it to the
     * number of parsed inns; both Volley listeners and each inn without a request decrement it.
     */
    int requests = -1;

    /**
     * Sets the toolbar title and registers for the options menu; onResume sets the title again
     * when the page returns.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Startseite.setTitle(getActivity(), "Admin");
        setHasOptionsMenu(true);
    }

    class URLs {
        public String wirtePdfURL = "https://www.oberpfaelzerwald.de/data/mediadb/cms_mime/%7Bfa52d29a-a55d-3e0c-5829-9e8e362189bd%7D.pdf";
        public String terminePdfURL = "https://www.oberpfaelzerwald.de/portal/download.php?guid=%7B88e72619-e013-47a5-3d87-e7b86d8f189d%7D.pdf";
    }

    /**
     * Works in two steps: doInBackground copies the bundled termine.pdf and wirte.pdf into
     * internal storage off the main thread, then onPostExecute, which runs on the main thread,
     * starts the parsing.
     */
    class CaptureDataFromWeb extends AsyncTask<URLs, String, Void> {
        @Override
        protected Void doInBackground(URLs... params) {

            AssetHandler assetHandler = new AssetHandler(getActivity());
            assetHandler.copyAssetToInternalStorage("termine.pdf");
            assetHandler.copyAssetToInternalStorage("wirte.pdf");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // evaluateData parses PDFs and writes files and database documents, so it gets its own
            // thread instead of running on the main thread that calls onPostExecute.
            new Thread() {
                public void run() {
                    super.run();
                    evaluateData();
                }
            }.start();
        }
    }

    /**
     * Reads the offline "wirte" collection and stores it as a JSON array in wirte_asset.txt, once
     * the last geocoding reply has stored its coordinates there. Nothing is written if the list
     * arrives for any other collection.
     */
    private void dataToString() {

        FirebaseHelper firebaseHelper = new FirebaseHelper(false) {
            @Override
            protected void onDataRead(String collection, Object data) {

            }

            @Override
            protected void onListRead(String collection, ArrayList<Object> list) {
                if (collection.equals("wirte")) {
                    // Copies the list into a typed array so Jackson writes a JSON array of Wirt
                    // objects; an element of another type would throw ClassCastException here.
                    Wirt[] arr = new Wirt[list.size()];
                    for (int i = 0; i < list.size(); i++) {
                        arr[i] = (Wirt) list.get(i);
                    }

                    ObjectMapper objectMapper = new ObjectMapper();
                    try {
                        String jsonString = objectMapper.writeValueAsString(arr);
                        FileHelper.writeToFile(FileHelper.getAppFilePath(Applikation.getInstance()) + "/wirte_asset.txt", jsonString);
                    } catch (JsonProcessingException e) {
                        e.printStackTrace();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onFinish(String collection) {

            }

            @Override
            protected void onDataWritten(String doc) {

            }

            @Override
            protected void onError(String collection, Exception e) {

            }
        };
        firebaseHelper.readOfflineCollection("wirte", Wirt.class);
    }

    private void evaluateData() {

        //Daten vorbereiten
        Logger.clear();
        // The timer is started and stopped around the DataParser construction, and the log read
        // afterwards is saved and shown as the parse log.
        Logger.startTimer(true);
        String path = FileHelper.getAppFilePath(getContext());
        // PDFBox on Android needs this initialisation with a context before any PDF can be read.
        PDFBoxResourceLoader.init(getActivity().getApplicationContext());
        DataParser parser = new DataParser(
                new ArrayList<>(Arrays.asList(path + "/termine.pdf")),
                new ArrayList<>(Arrays.asList(path + "/wirte.pdf"))
        );

        Logger.stopTimer(true);

        // The parse log is kept in shared preferences under "log" and shown in the page's log
        // view; the view update is posted to the UI thread because this code runs on a worker
        // thread.
        final String log = Logger.getLog();
        new SharedPreferencesHandler(getContext()).putString("log", log);

        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                TextView textView = getActivity().findViewById(R.id.log);
                textView.setText(log);
            }
        });

        // Emptied so that the log shown in the final dialog holds only messages from saving and
        // geocoding.
        Logger.clear();

        //Daten in Firebase speichern
        final ArrayList<Termin> parsedTermine = parser.getTermine();
        final ArrayList<Wirt> parsedWirte = parser.getWirte();

        // The error callback logs the message, so database failures appear in the final dialog;
        // the other callbacks do nothing.
        firebaseHelper = new FirebaseHelper(true) {
            @Override
            protected void onDataRead(String collection, Object data) {

            }

            @Override
            protected void onListRead(String collection, ArrayList<Object> list) {

            }

            @Override
            protected void onFinish(String collection) {

            }

            @Override
            protected void onDataWritten(String doc) {
            }

            @Override
            protected void onError(String collection, Exception e) {
                Logger.printLine(e.getMessage());
            }
        };


        //Termine speichern
        for (Termin termin : parsedTermine) {
            // datumAnfang must have the form day.month.year; split gives [day, month, year], so
            // events are filed under termine/<year>/<month> and keyed by termin.key. A date with
            // fewer than three dot-separated parts throws ArrayIndexOutOfBoundsException.
            String[] date = termin.datumAnfang.split("\\.");
            String collection = "termine/" + date[2];
            collection += "/" + date[1];
            firebaseHelper.addDocument(collection, termin.key, termin);
        }

        // Also exported as a JSON array to termine_asset.txt; a write failure only prints a stack
        // trace, and the geocoding still runs.
        Termin[] terminArray = new Termin[parsedTermine.size()];
        for (int i = 0; i < parsedTermine.size(); i++) {
            terminArray[i] = parsedTermine.get(i);
        }
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            String jsonString = objectMapper.writeValueAsString(terminArray);
            FileHelper.writeToFile(FileHelper.getAppFilePath(getContext()) + "/termine_asset.txt", jsonString);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        //Wirte daten mit googleMaps api vervollständigen und in firebase speichern
        RequestQueue queue = Volley.newRequestQueue(getContext());
        // Set to the full inn count before the first request is queued, so an early reply cannot
        // bring the counter to zero.
        requests = parsedWirte.size();
        for (int i = 0; i < parsedWirte.size(); i++) {
            final Wirt wirt = parsedWirte.get(i);
            // Query text is "plz city, street", leaving out null parts; with only a city set it
            // starts with a space, which trim removes.
            String url = "";
            url += wirt.plz != null ? wirt.plz : "";
            url += wirt.city != null ? " " + wirt.city : "";
            url += wirt.street != null ? ", " + wirt.street : "";
            url = url.trim();

            // Addresses shorter than five characters send no request and count as answered.
            if (url.length() >= 5) {
                try {
                    // The address is URL-encoded as UTF-8 and sent with German-language results
                    // requested.
                    url = "https://maps.googleapis.com/maps/api/geocode/json?address=" + URLEncoder.encode(url, "UTF-8") + "&language=de&key=YOUR_API_KEY&sensor=false";
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    Logger.printLine("URL encoding failed");
                    continue;
                }

                // Request a string response from the provided URL.
                StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);

                                    // Only an OK status is used, with the coordinates taken from
                                    // the first result's geometry.location. Any other status
                                    // leaves the inn unsaved, but it still counts as answered.
                                    if (jsonObject.getString("status").equals("OK")) {
                                        JSONObject results = jsonObject.getJSONArray("results").getJSONObject(0);
                                        JSONObject location = results.getJSONObject("geometry").getJSONObject("location");
                                        String lat = location.getString("lat");
                                        String lng = location.getString("lng");
                                        Log.d("MAPSAPI", "latlng " + lat + ", " + lng);

                                        //Neue Daten schreiben
                                        wirt.longitude = Double.parseDouble(lng);
                                        wirt.latitude = Double.parseDouble(lat);
                                        firebaseHelper.addDocument("wirte", wirt.key, wirt);
                                    }
                                } catch (Exception e) {
                                    Logger.printLine("Can not get Long/Lat of position for wirt " + wirt.name);
                                    e.printStackTrace();
                                } finally {
                                    // The finally block counts the reply even when reading the
                                    // JSON fails, so the counter can still reach zero.
                                    anfrageBeendet();
                                }

                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or HTTP error is logged and also counted as answered.
                        Logger.printLine(error.getMessage());
                        anfrageBeendet();
                    }
                });
                queue.add(stringRequest);
            } else {
                // no reply to wait for; the replies of the inns before may all be in already
                anfrageBeendet();
            }
        }

    }

    /**
     * Counts one inn as answered. The last one writes wirte_asset.txt, now with the coordinates
     * of every reply, and shows the log. Synchronized, as the replies come on the main thread and
     * the inns without a request on the parsing thread.
     */
    private synchronized void anfrageBeendet() {
        requests--;
        if (requests == 0) {
            dataToString();
            createAlertDialog("Parsing beendet", Logger.getLog());
        }
    }

    /**
     * Shows a dialog with a scrolling message. It can be called from any thread because it posts
     * itself to the UI thread. Nothing is shown once the page has been left.
     */
    private void createAlertDialog(final String title, final String msg) {
        final Activity activity = getActivity();
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            public void run() {

                // show it
                AlertDialog dialog = new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(msg)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .show();

                // The message view exists only after show(); making it scroll keeps a long log
                // readable inside the dialog.
                TextView textView = dialog.findViewById(android.R.id.message);
                textView.setScroller(new Scroller(activity));
                textView.setVerticalScrollBarEnabled(true);
                textView.setMovementMethod(new ScrollingMovementMethod());
            }
        });
    }

    @Override
    public void onResume() {
        // Runs on each return to the page, setting the title again and recording a screen view.
        Startseite.setTitle(getActivity(), "Admin");
        Applikation.getInstance().trackScreenView("Admin");
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_admin, container, false);

        view.findViewById(R.id.daten_laden).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the import; the toast appears at once, while the completion dialog comes
                // only after the last geocoding reply.
                new CaptureDataFromWeb().execute(new URLs());
                Toast.makeText(getContext(), "Daten werden verarbeitet", Toast.LENGTH_LONG).show();
            }
        });

        view.findViewById(R.id.nachricht_schreiben).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SingleAlarmManager.createNotification(getActivity());
            }
        });

        view.findViewById(R.id.check_termine).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each inn is checked once, for the first event found for it; doneWirts holds the
                // keys already checked.
                ArrayList<String> doneWirts = new ArrayList<>();
                String output = "";

                for (TerminPlus terminPlus : DataSupplier.getTermine()) {
                    WirtPlus wirt = DataSupplier.getWirtByTermin(terminPlus);

                    // An event whose inn cannot be found gets a placeholder inn named and keyed
                    // after the event's inn name, so the event is still checked.
                    if (wirt == null) {
                        Wirt w = new Wirt();
                        w.name = terminPlus.getTermin().wirt;
                        w.key = w.name;
                        wirt = new WirtPlus(w);
                    }

                    if (doneWirts.contains(wirt.getWirt().key))
                        continue;

                    Calendar currentDate = DateHelper.getDate(terminPlus.getTermin().datumAnfang);
                    Calendar endDate = DateHelper.getDate(terminPlus.getTermin().datumEnde);

                    // Walks day by day from the start date; the body runs at least once and stops
                    // after the day that passes the end date.
                    while (true) {
                        int n = currentDate.get(Calendar.DAY_OF_WEEK);
                        // Maps Calendar's Sunday=1 through Saturday=7 to an index with Monday as 0
                        // and Sunday as 6: Monday 2 gives 0, Saturday 7 gives 5, Sunday 1 gives 6.
                        n = n > 1 ? n - 2 : 6;
                        String day = DateHelper.daysOfWeek.get(n);

                        // Each day without opening times adds a line "name: day", so the same
                        // weekday can appear more than once for an event longer than a week.
                        if (wirt.getOpeningTimes(day).isEmpty()) {
                            output += "\n" + wirt.getWirt().name + ": " + day;
                        }

                        currentDate.add(Calendar.DAY_OF_MONTH, 1);

                        if (currentDate.getTimeInMillis() > endDate.getTimeInMillis())
                            break;
                    }

                    doneWirts.add(wirt.getWirt().key);
                }

                // Replaces the log view text; an empty result clears the view.
                TextView textView = getActivity().findViewById(R.id.log);
                textView.setText(output);

            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // No item is handled; returning false leaves every selection to other handlers.
        switch (item.getItemId()) {
            case 1:
                break;
        }
        return false;
    }
}

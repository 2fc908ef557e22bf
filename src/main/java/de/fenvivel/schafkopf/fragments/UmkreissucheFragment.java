/*
 * Lists taverns sorted by distance from a reference location, which comes either from a GPS fix or
 * from geocoding a typed place. startGPSSuche and startManuelleSuche get the location
 * asynchronously. Their callbacks store it in the shared static Startseite.umkreisLocation and
 * call starteUmkreissuche, which rebuilds the list. The provider string of that stored location
 * doubles as the search label: swipeRefresh, onStart and the refresh menu item read it to repeat
 * the last search. A ViewFlipper that serves as the list's empty view tracks the search state:
 * child 0 is the choice of search type, child 1 means waiting, and child 2 means a result arrived.
 */
package de.fenvivel.schafkopf.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.fenvivel.schafkopf.R;
import de.fenvivel.schafkopf.Startseite;
import de.fenvivel.schafkopf.application.Applikation;
import de.fenvivel.schafkopf.datasource.DataSupplier;
import de.fenvivel.schafkopf.datasource.obj.TerminPlus;
import de.fenvivel.schafkopf.datasource.obj.Wirt;
import de.fenvivel.schafkopf.datasource.obj.WirtPlus;
import de.fenvivel.schafkopf.dialogs.DialogDetail;
import de.fenvivel.schafkopf.dialogs.DialogPosition;
import de.fenvivel.schafkopf.dialogs.SimpleDialog;
import de.fenvivel.schafkopf.handler.ArrayAdapterUmkreisHandler;
import de.fenvivel.schafkopf.handler.GpsLocationReceiver;
import de.fenvivel.schafkopf.threads.CalcDistances;
import de.fenvivel.schafkopf.widget.WidgetDark;
import de.fenvivel.schafkopf.widget.WidgetLight;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class UmkreissucheFragment extends Fragment {
	/**
	 * Static, so its value is shared by every instance and outlives this fragment. onCreateView
	 * resets it, the checkbox changes it, and starteUmkreissuche filters with it.
	 */
	public static boolean nurOffeneStuben = true;

	SwipeRefreshLayout swipeRefreshLayout;
	DialogPosition dialogPosition;
	GpsLocationReceiver gpsLocationReceiver;
	ListView listView;
	ViewFlipper viewFlipper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Startseite.setTitle(getActivity(), "Umkreissuche");
		setHasOptionsMenu(true);
	}


	@Override
	public void onStart() {
		super.onStart();
		// Restores the previous search: the label comes from the provider string, and the list is
		// rebuilt at once from the stored location. If the label marks a GPS search, a fresh fix
		// is also requested, which replaces the list when it arrives.
		if (Startseite.umkreisLocation != null) {
			((TextView) getActivity().findViewById(R.id.search)).setText(Startseite.umkreisLocation.getProvider());
			// setRefreshing is posted to the view's message queue so it runs after the current
			// layout pass, not immediately.
			swipeRefreshLayout.post(new Runnable() {
				@Override
				public void run() {
					swipeRefreshLayout.setRefreshing(true);
				}
			});
			starteUmkreissuche(Startseite.umkreisLocation);

			if (Startseite.umkreisLocation.getProvider().contains("Aktuelle Position")) {
				startGPSSuche();
			}
		}
	}

	@Override
	public void onResume() {
		Startseite.setTitle(getActivity(), "Umkreissuche");
		getActivity().findViewById(R.id.search).clearFocus();

		super.onResume();

		// Child 0 is visible only while the list is empty and no search is running, so the
		// position bar is hidden then.
		if (viewFlipper.getChildAt(0).isShown()) {
			getActivity().findViewById(R.id.position_layout).setVisibility(View.GONE);
		}

		Applikation.getInstance().trackScreenView("Umkreissuche");
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops only the receiver created by the most recent startGPSSuche call, because each call
		// replaces this field.
		if (gpsLocationReceiver != null) {
			gpsLocationReceiver.stopLocationRequest();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_umkreis, container, false);

		listView = rootView.findViewById(R.id.list);
		// The filter starts on only if at least one date falls on today; otherwise showing only
		// open taverns would always give an empty list.
		nurOffeneStuben = false;
		for (TerminPlus t : DataSupplier.getTermine()) {
			if (t.isHeute()) {
				nurOffeneStuben = true;
				break;
			}
		}

		listView.setEmptyView(rootView.findViewById(R.id.list_dummy));
		((TextView) rootView.findViewById(R.id.kein_eintrag)).setText("Keine " + (nurOffeneStuben ? "heute geöffneten Zoiglstuben" : " Einträge") + " vorhanden");

		swipeRefreshLayout = rootView.findViewById(R.id.swiperefresh);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				swipeRefresh();
			}
		});

		dialogPosition = new DialogPosition(getContext()) {
			@Override
			protected boolean onGpsPosition() {
				return startGPSSuche();
			}

			@Override
			protected boolean onManuellePosition(String ort) {
				return startManuelleSuche(ort);
			}
		};

		rootView.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog opens only when the search-type choice (child 0) is not visible;
				// while it is visible, the user is sent to the buttons below instead.
				if (!viewFlipper.getChildAt(0).isShown()) {
					dialogPosition.show();
				} else {
					Toast.makeText(getContext(), "Bitte wähle unten ein Art der Positionssuche aus", Toast.LENGTH_LONG).show();
				}
			}
		});

		((CheckBox) rootView.findViewById(R.id.checkbox_offen)).setChecked(nurOffeneStuben);
		((CheckBox) rootView.findViewById(R.id.checkbox_offen)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				nurOffeneStuben = isChecked;
				if (Startseite.umkreisLocation != null) {
					listView.scheduleLayoutAnimation();
					starteUmkreissuche(Startseite.umkreisLocation);
				}
			}
		});

		rootView.findViewById(R.id.standort_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startGPSSuche();
			}
		});
		rootView.findViewById(R.id.button_manuell).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView textViewOrt = rootView.findViewById(R.id.ort);
				TextView textViewStrasse = rootView.findViewById(R.id.strasse);
				if (textViewOrt.getText().length() > 0) {
					String ort = textViewOrt.getText().toString();
					// A 4–5 digit postcode or a plain place name gets " DE" appended, which biases
					// the lookup toward Germany. For example, "92637" becomes "92637 DE", while
					// "St. Gallen" keeps its text because the dot fails both patterns. With a
					// street, the query becomes "Hauptstr. 1 ,92637 DE".
					if (ort.matches("[0-9]{4,5}") || ort.matches("[A-Za-z\\-ßÖÄÜäöü\\s ]*")) {
						ort += " DE";
					}
					String strasse = "";
					if (textViewStrasse.length() > 0) {
						strasse = textViewStrasse.getText().toString() + " ,";
					}
					if (startManuelleSuche(strasse + ort))
						swipeRefreshLayout.setRefreshing(false);
				} else {
					Toast.makeText(getContext(), "Gib zuerst einen Ort für die definierte Suche ein", Toast.LENGTH_LONG).show();
				}
			}
		});
		rootView.findViewById(R.id.button_gps).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startGPSSuche();
				swipeRefreshLayout.setRefreshing(false);
			}
		});

		// This is the same view set as the list's empty view above, so its children are visible
		// only while the list has no rows.
		viewFlipper = rootView.findViewById(R.id.list_dummy);

		return rootView;
	}

	private boolean startGPSSuche() {
		boolean res = true;
		// Shows the waiting child until a fix arrives (child 2) or the provider drops out (child
		// 0).
		viewFlipper.setDisplayedChild(1);
		gpsLocationReceiver = new GpsLocationReceiver(getActivity()) {
			@Override
			public void locationChanged(Location neuerWert) {
				// Stores the fix globally; its provider label is what swipeRefresh later uses to
				// decide to repeat a GPS search.
				Startseite.umkreisLocation = neuerWert;

				starteUmkreissuche(neuerWert);
				viewFlipper.setDisplayedChild(2);
			}

			@Override
			protected void providerEnabled(boolean enabled) {
				if (!enabled) {

					swipeRefreshLayout.post(new Runnable() {
						@Override
						public void run() {
							swipeRefreshLayout.setRefreshing(false);
						}
					});
					// Stops updates and returns to the search-type choice so the user can pick
					// another method.
					gpsLocationReceiver.stopLocationRequest();
					Toast.makeText(getContext(), "GPS zu schwach oder nicht mehr verfügbar", Toast.LENGTH_LONG).show();
					viewFlipper.setDisplayedChild(0);
				}
			}


			@Override
			public void requestGPSPermission() {
				// Request code 1 is handled in onRequestPermissionsResult.
				requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
			}
		};

		// There are three outcomes: the provider is on, so updates start; permission is granted
		// but GPS is off, so a dialog offers the settings; or permission is missing, so it is
		// requested. Only the first leaves res true. It stays true even when startLocationRequest
		// returns false.
		if (gpsLocationReceiver.isProviderEnabled(getActivity())) {
			if (gpsLocationReceiver.startLocationRequest()) {
				((TextView) getActivity().findViewById(R.id.search)).setText("Aktuelle Position");
				swipeRefreshLayout.post(new Runnable() {
					@Override
					public void run() {
						swipeRefreshLayout.setRefreshing(true);
					}
				});
				Toast.makeText(getContext(), "GPS Position wird ermittelt", Toast.LENGTH_LONG).show();
				Applikation.getInstance().trackEvent("Umkreissuche", "GPS Suche", "Suche nach aktueller Position");
			}
		} else if (gpsLocationReceiver.checkLocationPermission(getActivity())) {
			new SimpleDialog(getActivity(),
					"GPS deaktiviert",
					"Für die Ortung deines Standortes benötigst du zuerst eine GPS Verbindung. Willst du diese aktivieren?",
					"Nein",
					"Ja") {
				@Override
				public void onCancelClick() {
					dismiss();
				}

				@Override
				public void onSubmitClick() {
					gpsLocationReceiver.gpsEinstellungen();
					dismiss();

				}
			}.show();
			res = false;
		} else {
			requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
			res = false;
		}
		// On failure the flipper returns to the search-type choice and the position bar is hidden;
		// on success the bar shows the chosen position.
		if (!res) {
			viewFlipper.setDisplayedChild(0);
			getActivity().findViewById(R.id.position_layout).setVisibility(View.GONE);
		} else {
			getActivity().findViewById(R.id.position_layout).setVisibility(View.VISIBLE);
		}
		return res;
	}


	private boolean startManuelleSuche(final String text) {
		boolean res = true;
		viewFlipper.setDisplayedChild(1);
		// postExecute and noInternetConnection are callbacks from the asynchronous lookup.
		// noInternetConnection goes through runOnUiThread, so it is treated as possibly running
		// off the UI thread.
		CalcDistances calcDistances = new CalcDistances(getActivity(), 10000) {
			@Override
			public void postExecute(Location neuerWert) {
				// A null result leaves the old location and list unchanged; in both cases the
				// flipper moves to child 2 and the position bar is shown.
				if (neuerWert != null) {
					Startseite.umkreisLocation = neuerWert;
					starteUmkreissuche(neuerWert);
				} else {
					swipeRefreshLayout.setRefreshing(false);
				}
				viewFlipper.setDisplayedChild(2);
				getActivity().findViewById(R.id.position_layout).setVisibility(View.VISIBLE);
			}

			@Override
			public void noInternetConnection() {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						swipeRefreshLayout.setRefreshing(false);
					}
				});
			}
		};

		// The network check runs before the lookup starts; without a connection only an
		// information dialog appears, and false is returned.
		if (CalcDistances.isNetworkAvailable(getActivity())) {
			calcDistances.execute(text);
			((TextView) getActivity().findViewById(R.id.search)).setText(text);
			swipeRefreshLayout.post(new Runnable() {
				@Override
				public void run() {
					swipeRefreshLayout.setRefreshing(true);
				}
			});
			Toast.makeText(getContext(), "Starte Umkreissuche für:\n\"" + text + "\"", Toast.LENGTH_LONG).show();
			Applikation.getInstance().trackEvent("Umkreissuche", "Definierte Suche", "Suche nach: " + text);
		} else {
			new SimpleDialog(getActivity(),
					"Internetverbindung nötig",
					"Für die definierte Standortsuche benötigst du eine aktive Internetverbindung.",
					"",
					"OK") {
				@Override
				public void onCancelClick() {
					dismiss();
				}

				@Override
				public void onSubmitClick() {
					dismiss();
				}
			}.show();
			res = false;
		}
		// This runs at once, while the setRefreshing(true) posted above runs later. In the success
		// case the spinner therefore ends up on until starteUmkreissuche posts false.
		swipeRefreshLayout.setRefreshing(false);
		if (!res)
			viewFlipper.setDisplayedChild(0);
		return res;
	}


	private void swipeRefresh() {
		// Repeats the last search based on its label: a GPS label requests a new fix, and any
		// other label is geocoded again as typed text. Nothing happens when no location is stored.
		if (Startseite.umkreisLocation != null) {
			((TextView) getActivity().findViewById(R.id.search)).setText(Startseite.umkreisLocation.getProvider());
			if (Startseite.umkreisLocation.getProvider().contains("Aktuelle Position")) {
				startGPSSuche();
				swipeRefreshLayout.setRefreshing(false);
			} else {
				startManuelleSuche(Startseite.umkreisLocation.getProvider());
				swipeRefreshLayout.setRefreshing(false);
			}
		}
	}

	public void starteUmkreissuche(Location neuerWert) {
		listView.scheduleLayoutAnimation();

		// A TreeMap keyed by distance in metres yields the taverns nearest first. The displayed
		// distance is kilometres with one decimal in the default locale; for example, 2345 m
		// becomes "2.3", or "2,3" in a German locale.
		Map<Double, WirtPlus> wirthaeuser = new TreeMap<>();
		for (WirtPlus w : DataSupplier.getWirte()) {
			double f = neuerWert.distanceTo(w.getLocation());
			w.setEnfernung(String.format("%.1f", f / 1000));
			// equal distances get a tiny offset so no entry is overwritten
			while (wirthaeuser.containsKey(f)) {
				f += 0.0000001f;
			}
			wirthaeuser.put(f, w);
		}
		ArrayList<WirtPlus> wirtliste = new ArrayList<>();
		for (Map.Entry<Double, WirtPlus> e : wirthaeuser.entrySet()) {
			// Taverns without a date list are dropped. If the filter is on, a tavern is kept only
			// if one of its dates is today.
			if (DataSupplier.getTermineByWirt(e.getValue()) != null) {
				ArrayList<TerminPlus> termine = DataSupplier.getTermineByWirt(e.getValue());
				if (nurOffeneStuben) {
					for (TerminPlus t : termine) {
						if (t.isHeute()) {
							wirtliste.add(e.getValue());
							break;
						}
					}
				} else {
					wirtliste.add(e.getValue());
				}
			}
		}

		final ArrayAdapterUmkreisHandler adapter = new ArrayAdapterUmkreisHandler(getActivity(), R.layout.umkreissuche_eintrag, wirtliste);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Wirt wirt = adapter.getItem(position).getWirt();
				// The details dialog opens only for an entry with a non-empty name. A favourite
				// change redraws the list and updates both widget variants.
				if (wirt != null && !wirt.name.isEmpty()) {
					new DialogDetail(getActivity(), adapter.getItem(position)) {
						@Override
						protected void onFavoritChange() {
							adapter.notifyDataSetChanged();
							EinstellungenFragment.updateWidget(getContext(), WidgetLight.class);
							EinstellungenFragment.updateWidget(getContext(), WidgetDark.class);
						}
					}.show();
				} else {
					Toast.makeText(getContext(), "Keine weiteren Informationen vorhanden", Toast.LENGTH_LONG).show();
				}
			}
		});
		// Posted so it runs after any setRefreshing(true) a caller queued earlier, which leaves
		// the spinner off.
		swipeRefreshLayout.post(new Runnable() {
			@Override
			public void run() {
				swipeRefreshLayout.setRefreshing(false);
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					if (!gpsLocationReceiver.isProviderEnabled(getActivity())) {
						new SimpleDialog(getActivity(),
								"GPS deaktiviert",
								"Für die Ortung deines Standortes benötigst du zuerst eine GPS Verbindung. Willst du diese aktivieren?",
								"Nein",
								"Ja") {
							@Override
							public void onCancelClick() {
								dismiss();
							}

							@Override
							public void onSubmitClick() {
								gpsLocationReceiver.gpsEinstellungen();
								dismiss();
								// Reopens the position dialog unless the search-type choice is
								// already visible.
								if (viewFlipper.getDisplayedChild() != 0) {
									dialogPosition.show();
								}
							}
						}.show();
					} else {
						// A placeholder location whose provider is the GPS label, so swipeRefresh
						// takes the GPS branch and requests a real fix.
						Startseite.umkreisLocation = new Location("Aktuelle Position");
						dialogPosition.dismiss();
						swipeRefresh();
					}
				} else {
					Toast.makeText(getActivity(), "Keine GPS Berechtigung erteilt - Lokalisierung abgebrochen", Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_seite2, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_refresh:
				swipeRefresh();
				break;
		}
		// Returning false leaves the event unconsumed, so other handlers also receive it.
		return false;
	}
}

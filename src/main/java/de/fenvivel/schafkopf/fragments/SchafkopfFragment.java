/*
 * Shows one of two panels, depending on whether the Schafkopf game app is installed. If a launch
 * intent for its package is found, the panel with the start button is visible; otherwise a panel
 * with a button that opens the store listing is shown. getSchafkopfIntent does the lookup, and its
 * result is cached in the intent field, which the start button later launches. The check runs when
 * the view is inflated and again on every resume.
 */
package de.fenvivel.schafkopf.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import de.fenvivel.schafkopf.R;
import de.fenvivel.schafkopf.Startseite;
import de.fenvivel.schafkopf.application.Applikation;
import de.fenvivel.schafkopf.handler.IntentCreator;

import java.util.List;

public class SchafkopfFragment extends Fragment {

	/**
	 * Launch intent from the latest getSchafkopfIntent call; null while the package is not
	 * installed.
	 */
	Intent intent = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Startseite.setTitle(getActivity(),"Schafkopf");
		setHasOptionsMenu(true);
	}


	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		Startseite.setTitle(getActivity(), "Schafkopf");

		Applikation.getInstance().trackScreenView("Schafkopf");
		super.onResume();

		// Checks again on each resume and switches the panels through the activity, so installing
		// or removing the app while this screen is paused shows up on return.
		intent = getSchafkopfIntent();
		if(intent == null){
			getActivity().findViewById(R.id.schafkopf_layout).setVisibility(View.GONE);
			getActivity().findViewById(R.id.play_layout).setVisibility(View.VISIBLE);
		} else {
			getActivity().findViewById(R.id.schafkopf_layout).setVisibility(View.VISIBLE);
			getActivity().findViewById(R.id.play_layout).setVisibility(View.GONE);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_schafkopf, container, false);

		intent = getSchafkopfIntent();
		if(intent == null){
			view.findViewById(R.id.schafkopf_layout).setVisibility(View.GONE);
			view.findViewById(R.id.play_layout).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.schafkopf_layout).setVisibility(View.VISIBLE);
			view.findViewById(R.id.play_layout).setVisibility(View.GONE);
		}
		view.findViewById(R.id.play).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentCreator intentCreator = new IntentCreator(getActivity());
				try {
					// startActivity throws ActivityNotFoundException when nothing can handle the
					// store intent; the toast covers that case, and the event is tracked in both
					// cases.
					getActivity().startActivity(intentCreator.createPlayStoreOpening("de.fenvivel.schafkopf"));
				} catch (android.content.ActivityNotFoundException anfe) {
					Toast.makeText(getActivity(), "Kein Playstore gefunden", Toast.LENGTH_LONG).show();
				}
				Applikation.getInstance().trackEvent("Schafkopf", "Play Store Aufruf", "");

			}
		});
		view.findViewById(R.id.schafkopf).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Adds the boolean extra "Neues Spiel" before launching, using the intent cached
				// by the most recent check.
				intent.putExtra("Neues Spiel", true);
				startActivity(intent);
				Applikation.getInstance().trackEvent("Schafkopf", "App Aufruf", "");
			}
		});
		return view;
	}


	/**
	 * Scans the installed applications for an exact package-name match and returns that package's
	 * launcher intent. The result is null when the package is absent, and also when it has no
	 * launchable activity, because getLaunchIntentForPackage returns null in that case.
	 */
	public Intent getSchafkopfIntent(){
		final PackageManager pm = getActivity().getPackageManager();
		Intent intent = null;
		List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
		for (ApplicationInfo packageInfo : packages) {
			if(packageInfo.packageName.equals("de.fenvivel.schafkopf")){
				intent = pm.getLaunchIntentForPackage(packageInfo.packageName);
				break;
			}
		}
		return intent;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		}
		// No menu items are handled here; returning false leaves the event to other handlers.
		return false;
	}
}

/*
 * Shows the list of appointments from DataSupplier and narrows it with two spinners, a date
 * picker, a favourites checkbox and two search inputs. Every filter path rebuilds listViewAdapter
 * from verwendeteTermine, a working copy that a search replaces with its hits and closing the
 * SearchView resets to the full list. The first spinner picks a mode: Datum, Woche, Monat or Alle.
 * In most modes the second spinner's listener does the actual filtering, and each result passes
 * through filterFavoriten last. The flags firstStart and spinnerOnCreate ignore the selection
 * callbacks Android fires while building the view, and onResume then makes the first real
 * selection.
 */
package de.fenvivel.schafkopf.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.fenvivel.schafkopf.R;
import de.fenvivel.schafkopf.Startseite;
import de.fenvivel.schafkopf.application.Applikation;
import de.fenvivel.schafkopf.custom.views.ImprovedSpinner;
import de.fenvivel.schafkopf.datasource.DataSupplier;
import de.fenvivel.schafkopf.datasource.obj.Termin;
import de.fenvivel.schafkopf.datasource.obj.TerminPlus;
import de.fenvivel.schafkopf.datasource.obj.Wirt;
import de.fenvivel.schafkopf.datasource.obj.WirtPlus;
import de.fenvivel.schafkopf.dialogs.DateSelektor;
import de.fenvivel.schafkopf.dialogs.DialogDetail;
import de.fenvivel.schafkopf.handler.ArrayAdapterHandler;
import de.fenvivel.schafkopf.handler.DateHelper;
import de.fenvivel.schafkopf.handler.SharedPreferencesHandler;
import de.fenvivel.schafkopf.table.TabelleFavoriten;
import de.fenvivel.schafkopf.widget.WidgetDark;
import de.fenvivel.schafkopf.widget.WidgetLight;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

public class StartseiteFragment extends Fragment
{
	/**
	 * Holds the chosen date as dd.MM.yyyy in date mode, or the day label for Heute, Morgen and
	 * Übermorgen, and is empty for every other choice; it is static, so it outlives this fragment
	 * instance.
	 */
	public static String sortierung = "";
	ListView liste;
	ArrayAdapterHandler listViewAdapter;
	SearchView mSearchView;
	private SimpleCursorAdapter mAdapter;
	/**
	 * Intent extra key whose value is a host name; onActivityCreated opens that host's detail
	 * dialog and then removes the extra.
	 */
	public static final String INTENT_DETAIL = "wirtshausname";
	CheckBox checkboxNurFavoriten;
	Spinner spinner, spinner2;
	ArrayAdapter<String> adapter, adapter2;
	DateSelektor datePickerDialog;
	Calendar datumSelektor;
	/**
	 * True until spinner2's listener has ignored its first callback after the view is built.
	 */
	boolean spinnerOnCreate = true;
    TabelleFavoriten tabelleFavoriten;
	/**
	 * The appointments that the spinner filters work on: a copy of all appointments, or the hits
	 * of the last search.
	 */
	ArrayList<TerminPlus> verwendeteTermine = new ArrayList<>();
	/**
	 * Blocks both spinner listeners until onResume has run once, so the callbacks fired during
	 * layout do not filter the list.
	 */
	boolean firstStart = true;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Startseite.setTitle(getActivity(), getString(R.string.app_name));
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		final View rootView = inflater.inflate(R.layout.fragment_startseite, container, false);
		// The flag is reset so that the automatic spinner2 callback after this onCreateView is
		// swallowed again; a return from the background, which keeps the view, swallows nothing.
		spinnerOnCreate = true;

		tabelleFavoriten = new TabelleFavoriten(getContext());

		listViewAdapter = new ArrayAdapterHandler(getActivity(), R.layout.termine_eintrag, new ArrayList<TerminPlus>());
		liste = rootView.findViewById(R.id.list);
		liste.setAdapter(listViewAdapter);

		liste.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// A dialog is shown only when a host record exists for the appointment; otherwise
				// the user gets a toast.
				if (DataSupplier.getWirtByTermin(listViewAdapter.getItem(position)) != null && DataSupplier.getWirtByTermin(listViewAdapter.getItem(position)) instanceof WirtPlus)
				{
					DialogDetail dialog = new DialogDetail(getActivity(), DataSupplier.getWirtByTermin(listViewAdapter.getItem(position)))
					{

            @Override
            protected void onFavoritChange()
            {
              // When a favourite changes while the favourites filter is on, the filters are run
              // again, so a host that was just removed drops out of the list; both widget variants
              // are then refreshed.
              SharedPreferencesHandler sharedPreferencesHandler = new SharedPreferencesHandler(getActivity());
              if (sharedPreferencesHandler.getBoolean(SharedPreferencesHandler.CONST.FAVORITEN_FILTER, false) == true)
								rearrangeFilter();
              
              listViewAdapter.notifyDataSetChanged();
              EinstellungenFragment.updateWidget(getContext(), WidgetLight.class);
              EinstellungenFragment.updateWidget(getContext(), WidgetDark.class);
            }
          };
          dialog.show();
				} else Toast.makeText(getActivity(), "Keine weiteren Informationen vorhanden", Toast.LENGTH_LONG).show();
			}
		});

		liste.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				TerminPlus temp = listViewAdapter.getItem(position);
				WirtPlus wirtPlus = DataSupplier.getWirtByTermin(temp);
				if (wirtPlus != null)
				{
					Wirt wirt = wirtPlus.getWirt();
					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent.putExtra(Intent.EXTRA_TEXT, (wirt.website != null ? "https://www." + wirt.website.replace("www.", "").replace("https://", "") + "\n\n" : "") + "*" + wirt.name + "*" + (temp.isWoche() ? "\nhat diese Woche ge\u00f6ffnet!\uD83D\uDE0E\nZeit einen Zoigl zu trinken\uD83C\uDF7B." : "") + "\n\n" + "\uD83E\uDDED " + wirt.street + ",\n" + wirt.plz + "-" + wirt.city + "\n\n" + (temp.isWoche() ? "N\u00e4chster " : "") + "Ausschank-Termin:\n" + temp.getTermin().datumAnfang + (temp.getTermin().datumAnfang.equals(temp.getTermin().datumEnde) ? "" : " - " + temp.getTermin().datumEnde));
					sendIntent.setType("text/html");
					getContext().startActivity(Intent.createChooser(sendIntent, "send"));
					// Returning true consumes the long press, so no normal click follows.
					return true;
				}
				return false;
			}
		});

		liste.setEmptyView(rootView.findViewById(R.id.list_dummy));

		verwendeteTermine = getTermine();

		rootView.findViewById(R.id.mehr_filter).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				View filter = getActivity().findViewById(R.id.filter_container);
				boolean visible = filter.getVisibility() == View.VISIBLE;
				// Toggles the extra filter panel and flips the arrow icon to match.
				filter.setVisibility(visible ? View.GONE : View.VISIBLE);
				((FloatingActionButton) getActivity().findViewById(R.id.mehr_filter)).setImageResource(visible ? R.mipmap.ic_keyboard_arrow_down_white_24dp : R.mipmap.ic_keyboard_arrow_up_white_24dp);
			}
		});

    SharedPreferencesHandler sharedPreferencesHandler = new SharedPreferencesHandler(getActivity());
		checkboxNurFavoriten = rootView.findViewById(R.id.checkbox_nur_favoriten);
		checkboxNurFavoriten.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// The filter is rerun before the preference is saved; filterFavoriten reads the
				// checkbox itself, so this order does not affect the result.
				rearrangeFilter();
        sharedPreferencesHandler.putBoolean(SharedPreferencesHandler.CONST.FAVORITEN_FILTER, isChecked);
			}
		});
    // Restoring the saved state after the listener is attached fires the listener when the state
    // is true, so the list is filtered right away.
    checkboxNurFavoriten.setChecked(sharedPreferencesHandler.getBoolean(SharedPreferencesHandler.CONST.FAVORITEN_FILTER, false));

		rootView.findViewById(R.id.cancel_search).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				((EditText) getActivity().findViewById(R.id.search)).setText("");
				// Shows a fresh copy of every appointment, ignoring the spinner choice.
				listViewAdapter.clear();
				listViewAdapter.addAll(getTermine());
				Startseite.hideKeyboard(getActivity());
			}
		});

		// Each appointment's host is offered once in the dropdown.
		ArrayList<String> wirte = new ArrayList<>();
		for (TerminPlus t : DataSupplier.getTermine())
			if (!wirte.contains(t.getTermin().wirt)) wirte.add(t.getTermin().wirt);
		String[] wirts = wirte.toArray(new String[wirte.size()]);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_dropdown_item_1line, wirts);

		AppCompatAutoCompleteTextView textView = rootView.findViewById(R.id.search);
		textView.setAdapter(adapter);
		// Suggestions appear after one typed character; picking one runs an exact,
		// case-insensitive search, while the keyboard's search action below runs a substring
		// search.
		textView.setThreshold(1);
		textView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				String selection = (String) parent.getItemAtPosition(position);
				sucheAnwenden(selection, true);
			}
		});

		((AppCompatAutoCompleteTextView) rootView.findViewById(R.id.search)).setOnEditorActionListener(new TextView.OnEditorActionListener()
		{

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH)
				{
					sucheAnwenden(((AppCompatAutoCompleteTextView) rootView.findViewById(R.id.search)).getText().toString(), false);
					handled = true;
				}
				return handled;
			}
		});

		final SimpleDateFormat outputFormat = new SimpleDateFormat("dd.MM.yyyy");
		((TextView) rootView.findViewById(R.id.datum_text)).setText(outputFormat.format(Calendar.getInstance().getTime()));

		final View datumsLayout = rootView.findViewById(R.id.datum_layout);
		datumsLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				handleDatePicker();
			}
		});

		spinner = (ImprovedSpinner) rootView.findViewById(R.id.spinner1);
		String[] items = new String[] { "Datum", "Woche", "Monat", "Alle" };
		this.adapter = new ArrayAdapter<String>(getContext(), R.layout.proposal2, items);
		spinner.setAdapter(this.adapter);

		spinner2 = (ImprovedSpinner) rootView.findViewById(R.id.spinner2);
		final String[] woche = new String[] { "Heute", "Morgen", "\u00dcbermorgen", "7 Tage" };
		final String[] monat = new String[] { "Januar", "Februar", "M\u00e4rz", "April", "Mai", "Juni", "Juli", "August", "September", "Oktober", "November", "Dezember" };
		ArrayList<String> wochenAdapter = new ArrayList<>(Arrays.asList(woche));
		adapter2 = new ArrayAdapter<>(getContext(), R.layout.proposal2, wochenAdapter);
		spinner2.setAdapter(adapter2);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, final int position, long id)
			{
				// Callbacks that arrive before onResume are ignored; onResume makes the first
				// selection itself.
				if (firstStart == true) return;

				// Schedules a retry of this same position if the list is still empty 700 ms from
				// now.
				nochmalWaehlenWennLeer(position);

				if (mSearchView != null) mSearchView.clearFocus();

				String selection = spinner.getSelectedItem().toString();
				ArrayList<TerminPlus> alleTermine = new ArrayList<>();
				// Date mode shows today's appointments, swaps spinner2 for the date field and
				// returns early, skipping the search-focus handling at the end.
				if (selection.equals("Datum"))
				{
					sortierung = new SimpleDateFormat("dd.MM.yyyy").format(Calendar.getInstance().getTime());
					listViewAdapter.clear();
					showDate(DateHelper.getDateNow());
					datumSelektor = DateHelper.getDateNow();

					datumsLayout.setVisibility(View.VISIBLE);
					spinner2.setVisibility(View.GONE);
					return;
				} else
				{
					listViewAdapter.clear();
					datumsLayout.setVisibility(View.GONE);
					spinner2.setVisibility(View.VISIBLE);
					// A null datumSelektor marks that no single date is being shown;
					// rearrangeFilter and the SearchView close handler depend on this.
					datumSelektor = null;

					if (selection.equals("Woche"))
					{
						sortierung = "";
						spinner2.setVisibility(View.VISIBLE);
						adapter2 = new ArrayAdapter<>(getContext(), R.layout.proposal2, woche);
						spinner2.setAdapter(adapter2);

						for (TerminPlus t : verwendeteTermine)
							if (t.isWoche()) alleTermine.add(t);

						// Selecting "7 Tage" lets spinner2's listener fill the list; this branch
						// only collects alleTermine and never puts them into the list.
						spinner2.setSelection(3);

					} else if (selection.equals("Monat"))
					{
						sortierung = "";
						adapter2 = new ArrayAdapter<String>(getContext(), R.layout.proposal2, new ArrayList<String>());
						spinner2.setAdapter(adapter2);
						spinner2.setVisibility(View.VISIBLE);

						// Builds the month dropdown from the appointments, starting at the first
						// one that starts or ends in the current month of the current year, and
						// shows the appointments that touch the current month.
						int lastMonth = 0;
						boolean foundAktuellerMonat = false;
						int currentMonth = Calendar.getInstance().get(Calendar.MONTH);
						int currentYear = Calendar.getInstance().get(Calendar.YEAR);
						for (TerminPlus t : verwendeteTermine)
						{
							Calendar datumDate = DateHelper.getDate(t.getTermin().datumEnde);
							int datumInt = datumDate.get(Calendar.MONTH);
							if (datumDate.get(Calendar.YEAR) == currentYear && datumInt == currentMonth && !foundAktuellerMonat)
							{
								lastMonth = datumInt;
								foundAktuellerMonat = true;
								// Clears any month entries added before the current month was
								// reached.
								adapter2.clear();
							}

							Calendar datumAnfangD = DateHelper.getDate(t.getTermin().datumAnfang);

							int datumInt2 = datumAnfangD.get(Calendar.MONTH);
							if (datumAnfangD.get(Calendar.YEAR) == currentYear && datumInt2 == currentMonth && !foundAktuellerMonat)
							{
								lastMonth = datumInt2;
								foundAktuellerMonat = true;
								adapter2.clear();
							}

							if (foundAktuellerMonat && (datumInt2 == currentMonth || datumInt == currentMonth))
							{
								alleTermine.add(t);
							}

							// A month is added when the start month changes between consecutive
							// appointments. This relies on verwendeteTermine being in date order,
							// so repeated months are not added twice. Months of later years count
							// as later, whatever their number.
							if (foundAktuellerMonat && (datumAnfangD.get(Calendar.YEAR) > currentYear || datumInt2 >= currentMonth) && datumInt2 != lastMonth && adapter2.getCount() <= 12)
								adapter2.add(monat[datumInt2]);
							lastMonth = datumInt2;
						}

						adapter2.notifyDataSetChanged();
						listViewAdapter.clear();
						listViewAdapter.addAll(filterFavoriten(filterFavoriten(alleTermine)));
					} else if (selection.equals("Alle"))
					{
						sortierung = "";
						// INVISIBLE rather than GONE keeps spinner2's space in the layout; since
						// it is not VISIBLE, rearrangeFilter and the close handler treat this as
						// the Alle mode.
						spinner2.setVisibility(View.INVISIBLE);
						((ListView) getActivity().findViewById(R.id.list)).scheduleLayoutAnimation();
						alleTermine.addAll(verwendeteTermine);
						listViewAdapter.addAll(filterFavoriten(verwendeteTermine));
					}
				}

				if (mSearchView != null) if (mSearchView.getQuery().toString().length() > 0)
				{
					mSearchView.clearFocus();
					Startseite.hideKeyboard(getActivity());
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{

			}
		});

		spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// The first callback after the view is built, and every callback before onResume,
				// only clears the flag.
				if (spinnerOnCreate || firstStart)
				{
					spinnerOnCreate = false;
				} else
				{
					String selection1 = spinner.getSelectedItem().toString();
					String selection2 = spinner2.getSelectedItem().toString();
					ArrayList<TerminPlus> termine = new ArrayList<TerminPlus>();
					boolean foundScroll = false;
					int position2 = 0;
					// list position of the first appointment in the current week, 0 if none
					int scrollPosition = 0;

					if (selection1.equals("Woche"))
					{
						if (selection2.equals("Heute"))
						{
							sortierung = selection2;
							for (TerminPlus t : verwendeteTermine)
								if (t.isHeute()) termine.add(t);
						} else if (selection2.equals("Morgen"))
						{
							sortierung = selection2;
							for (TerminPlus t : verwendeteTermine)
								if (t.isMorgen() || t.isHeute()) // check auf heute + Morgen
								termine.add(t);
						} else if (selection2.equals("\u00dcbermorgen"))
						{
							sortierung = selection2;
							for (TerminPlus t : verwendeteTermine)
								if (t.isUebermorgen()) termine.add(t);
						} else if (selection2.equals("7 Tage"))
						{
							sortierung = "";
							for (TerminPlus t : verwendeteTermine)
								if (t.isWoche()) termine.add(t);
						}

					} else if (selection1.equals("Monat"))
					{
						for (TerminPlus t : verwendeteTermine)
						{
							try
							{
								// An appointment matches when the month name at its start or end
								// month index equals the chosen entry; position2 counts the
								// matches, so the scroll target is the 1-based rank of the first
								// current-week match.
								int monatIndex = DateHelper.months.indexOf(selection2);
								int datumAnfangIndex = DateHelper.getDate(t.getTermin().datumAnfang).get(Calendar.MONTH);
								int datumLetzterIndex = DateHelper.getDate(t.getTermin().datumEnde).get(Calendar.MONTH);
								if (monatIndex > -1)
								{
									if (selection2.equals(DateHelper.months.get(datumAnfangIndex)) || selection2.equals(DateHelper.months.get(datumLetzterIndex)))
									{
										termine.add(t);
										position2++;
										if (t.isWoche() && !foundScroll)
										{
											scrollPosition = position2;
											foundScroll = true;
										}
									}
								}
							} catch (Exception e)
							{
								// A date that fails to parse skips only that appointment.
								e.printStackTrace();
							}
						}
					} else if (selection1.equals("Alle"))
					{
						for (TerminPlus t : verwendeteTermine)
						{
							position2++;
							if (t.isWoche() && !foundScroll)
							{
								scrollPosition = position2;
								foundScroll = true;
							}
						}
						termine.addAll(verwendeteTermine);
					}

					// The layout animation runs only when no scroll to the current week follows.
					if (!foundScroll) ((ListView) getActivity().findViewById(R.id.list)).scheduleLayoutAnimation();
					listViewAdapter.clear();
					listViewAdapter.addAll(filterFavoriten(termine));

					if (mSearchView != null) if (mSearchView.getQuery().toString().length() > 0)
					{
						mSearchView.clearFocus();
						Startseite.hideKeyboard(getActivity());
					}

					if (scrollPosition > 0)
					{
						liste.smoothScrollToPosition(scrollPosition);
						Toast.makeText(getActivity(), "Scrolle zu aktuellem Zeitram...", Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{

			}
		});

		return rootView;
	}

  private void rearrangeFilter()
  {
    // Re-selects the current position so the selection listener can rebuild the list with the new
    // favourites setting. The listener used is spinner2's when it is showing, otherwise spinner's
    // when no date is chosen; in date mode the chosen date is shown again.
    if (spinner2 != null && spinner2.getVisibility() == View.VISIBLE) spinner2.setSelection(spinner2.getSelectedItemPosition());
    else if (spinner2 != null && datumSelektor == null) spinner.setSelection(spinner.getSelectedItemPosition());
    else if (datumSelektor != null) showDate(datumSelektor);
  }

	private void handleDatePicker()
	{
		// Nothing opens when there are no appointments.
		if (DataSupplier.getTermine().isEmpty()) return;
		// The last appointment's end date, as dd.MM.yyyy, is split into day, month and year and
		// becomes the picker's maximum. The month is reduced by one because Calendar months start
		// at 0.
		String datumLetzter = DataSupplier.getTermine().get(DataSupplier.getTermine().size() - 1).getTermin().datumEnde;
		Calendar maxDate = Calendar.getInstance();
		int jahr = Integer.parseInt(datumLetzter.split("\\.")[2]);
		int monat = Integer.parseInt(datumLetzter.split("\\.")[1]);
		int tag = Integer.parseInt(datumLetzter.split("\\.")[0]);
		maxDate.set(jahr, (monat - 1), tag);

		// The dialog is built once, so its maximum date stays the one computed on first use.
		if (datePickerDialog == null)
		{
			datePickerDialog = new DateSelektor(getContext(), maxDate)
			{
				@Override
				protected void onDateSet(Calendar selectedCalendar, int jahr, int monat, int tag)
				{
					showDate(selectedCalendar);
				}
			};
		}
		datePickerDialog.show();
	}

	private void showDate(Calendar selCal)
	{
		datumSelektor = selCal;
		SimpleDateFormat outputFormat = new SimpleDateFormat("dd.MM.yyyy");
		((TextView) getActivity().findViewById(R.id.datum_text)).setText(outputFormat.format(selCal.getTime()));
		ArrayList<TerminPlus> tList = getTermine();
		for (int i = 0; i < tList.size(); i++)
		{
			TerminPlus t = tList.get(i);
			// Drops every appointment not on the chosen day; i is decremented so the element that
			// moves into the freed index is not skipped.
			if (!t.isHeute(selCal))
			{
				tList.remove(t);
				i--;
			}
		}
		
		sortierung = new SimpleDateFormat("dd.MM.yyyy").format(selCal.getTime());
		listViewAdapter.clear();
		listViewAdapter.addAll(filterFavoriten(tList));
		((ListView) getActivity().findViewById(R.id.list)).scheduleLayoutAnimation();
		listViewAdapter.notifyDataSetChanged();
		mSearchView.clearFocus();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// When the activity was started with a host name, that host's detail dialog opens at once.
		// The extra is then removed so recreating the fragment does not open it again.
		if (getActivity().getIntent().getStringExtra(INTENT_DETAIL) != null)
		{
			DialogDetail dialog = new DialogDetail(getContext(), DataSupplier.getWirtByName(getActivity().getIntent().getStringExtra(INTENT_DETAIL)))
			{
        @Override
        protected void onFavoritChange()
        {
          SharedPreferencesHandler sharedPreferencesHandler = new SharedPreferencesHandler(getActivity());
          // With the favourites filter on, the list is refilled from verwendeteTermine without the
          // current spinner or date filter.
          if (sharedPreferencesHandler.getBoolean(SharedPreferencesHandler.CONST.FAVORITEN_FILTER, false) == true)
          {
            listViewAdapter.clear();
            listViewAdapter.addAll(filterFavoriten(verwendeteTermine));
          }
          
          listViewAdapter.notifyDataSetChanged();
          EinstellungenFragment.updateWidget(getContext(), WidgetLight.class);
          EinstellungenFragment.updateWidget(getContext(), WidgetDark.class);
        }
      };
      dialog.show();
			getActivity().getIntent().removeExtra(INTENT_DETAIL);
		}
	}
	
	private ArrayList<TerminPlus> getTermine()
	{
		// Collections.copy needs a target at least as long as the source, so the target is first
		// filled with as many nulls. The result is a new list holding the same objects, which
		// callers can shrink without touching DataSupplier's list.
		ArrayList<TerminPlus> list = new ArrayList(Arrays.asList(new TerminPlus[DataSupplier.getTermine().size()]));
		Collections.copy(list, DataSupplier.getTermine());
		return list;
	}

	private ArrayList<TerminPlus> filterFavoriten(ArrayList<TerminPlus> termine)
	{
		ArrayList<TerminPlus> gefiltert = new ArrayList<>();
		for (TerminPlus t : termine)
		{
			boolean behalten = true;
			// With the checkbox off every appointment is kept; with it on, only those whose host
			// name is a stored favourite.
			if (checkboxNurFavoriten.isChecked()) if (!tabelleFavoriten.isFavorit(t.getTermin().wirt)) behalten = false;
			if (behalten) gefiltert.add(t);
		}
		return gefiltert;
	}

	private void sucheAnwenden(String wirtOderOrt, boolean exactCheck)
	{
		Startseite.hideKeyboard(getActivity());
		listViewAdapter.clear();
		ArrayList<TerminPlus> tList = new ArrayList<>();
		AppCompatAutoCompleteTextView searchView = getActivity().findViewById(R.id.search);
		ArrayList<TerminPlus> verwEnd = getTermine();
		for (TerminPlus t : verwEnd)
		{
			Termin termin = t.getTermin();

			// Matches on host name or place, ignoring case: exact equality for suggestions picked
			// from a list, substring for typed text. A host-name hit unchecks the favourites
			// filter so the searched host cannot be hidden.
			if (exactCheck)
			{
				if (termin.wirt.toLowerCase().equals(wirtOderOrt.toLowerCase()))
				{
					tList.add(t);
					checkboxNurFavoriten.setChecked(false);
				} else if (termin.ort.toLowerCase().equals(wirtOderOrt.toLowerCase())) tList.add(t);
			} else
			{
				if (termin.wirt.toLowerCase().contains(wirtOderOrt.toLowerCase()))
				{
					tList.add(t);
					checkboxNurFavoriten.setChecked(false);
				} else if (termin.ort.toLowerCase().contains(wirtOderOrt.toLowerCase())) tList.add(t);
			}
		}

		// Later spinner filters now work on the hits only, until the SearchView is closed.
		verwendeteTermine = tList;
		// Unchecking the favourites filter above has refilled the list with the spinner's dates.
		listViewAdapter.clear();
		listViewAdapter.addAll(tList);
		// Writes the term into the layout's search field and closes its suggestion list.
		searchView.setText(wirtOderOrt);
		searchView.dismissDropDown();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_startseite, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		// The SearchView exists only once the menu is prepared; until then mSearchView stays null,
		// which the spinner listeners check.
		mSearchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.pdf_menu_search_item));

		String[] from = { "cityName" };
		int[] to = { R.id.text1 };
		mAdapter = new SimpleCursorAdapter(getActivity(), R.layout.proposal, null, from, to, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		AppCompatAutoCompleteTextView searchAutoCompleteTextView = menu.findItem(R.id.pdf_menu_search_item).getActionView().findViewById(R.id.search_src_text);
		searchAutoCompleteTextView.setThreshold(1);

		mSearchView.setSuggestionsAdapter(mAdapter);
		mSearchView.setOnCloseListener(new SearchView.OnCloseListener()
		{
			@Override
			public boolean onClose()
			{
				// Restores the full list and reruns the active filter. When the Alle mode is
				// active (spinner2 hidden and no date chosen), Woche is selected instead.
				// Returning false keeps SearchView's default close behaviour.
				verwendeteTermine = getTermine();
				if (spinner2.getVisibility() == View.VISIBLE) spinner.setSelection(spinner.getSelectedItemPosition());
				else if (datumSelektor != null) showDate(datumSelektor);
				else
				{
					String selectedItem = (String) spinner.getSelectedItem();
					if (selectedItem.equals("Alle")) spinner.setSelection(1);
				}
				return false;
			}
		});

		mSearchView.setOnSuggestionListener(new SearchView.OnSuggestionListener()
		{
			@Override
			public boolean onSuggestionSelect(int position)
			{
				return false;
			}

			@Override
			public boolean onSuggestionClick(int position)
			{
				Cursor cursor = mAdapter.getCursor();
				if (cursor.moveToPosition(position))
				{
					// Column 1 is "cityName", the text that populateAdapter put into the row.
					String suggestion = cursor.getString(1);
					mSearchView.setQuery(suggestion, true);

					sucheAnwenden(suggestion, true);
					// Both search paths switch to Alle after the search, so the list is rebuilt
					// from the hits.
					spinner.setSelection(3);
					mSearchView.clearFocus();
					Applikation.getInstance().trackEvent("Zoigl Termine", "Vorschlag Suche", "Suche nach: " + suggestion);
				}

				return false;
			}
		});

		mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
		{
			@Override
			public boolean onQueryTextSubmit(String query)
			{
				sucheAnwenden(query, false);
				spinner.setSelection(3);
				mSearchView.clearFocus();
				Toast.makeText(getActivity(), "Suche nach " + query, Toast.LENGTH_LONG).show();
				mSearchView.clearFocus();
				Applikation.getInstance().trackEvent("Zoigl Termine", "Text Suche", "Suche nach: " + query);
				return false;
			}

			@Override
			public boolean onQueryTextChange(String query)
			{
				// Each change in the query rebuilds the suggestions; returning true marks the
				// change as handled.
				populateAdapter(query);
				return true;
			}
		});

	}

	private void populateAdapter(String query)
	{
		final MatrixCursor c = new MatrixCursor(new String[] { BaseColumns._ID, "cityName" });
		ArrayList<TerminPlus> alleTermine = getTermine();

		ArrayList<String> orteAdd = new ArrayList<>();
		ArrayList<String> wirteAdd = new ArrayList<>();
		ArrayList<String> alleWirte = new ArrayList<>();
		ArrayList<String> allThem = new ArrayList<>();

		for (int i = 0; i < alleTermine.size(); i++)
		{
			Termin t = alleTermine.get(i).getTermin();

			// A host's name is split at double spaces and hyphens, and it is suggested if any part
			// contains the query. A place is split at spaces and hyphens and is suggested if any
			// part starts with the query; for example "Ober-Dorf" matches "do". alleWirte holds
			// each name lowercased without spaces, so one name is suggested only once, whether it
			// came from a host or a place.
			for (String wirt : t.wirt.replace("  ", "#").replace("-", "#").replace("##", "").split("#"))
				if (!alleWirte.contains(t.wirt.toLowerCase().replace(" ", "")) && wirt.toLowerCase().contains(query.toLowerCase()))
				{
					alleWirte.add(t.wirt.toLowerCase().replace(" ", ""));
					wirteAdd.add(t.wirt);
					break;
				}
			for (String ort : t.ort.replace(" ", "#").replace("-", "#").replace("##", "").split("#"))
				if (!alleWirte.contains(t.ort.toLowerCase().replace(" ", ""))) if (ort.toLowerCase().startsWith(query.toLowerCase()))
				{
					alleWirte.add(t.ort.toLowerCase().replace(" ", ""));
					orteAdd.add(t.ort);
					break;
				}
		}

		// Hosts are listed before places; each row's _ID is its index in this list.
		allThem.addAll(wirteAdd);
		allThem.addAll(orteAdd);

		for (int i = 0; i < allThem.size(); i++)
			c.addRow(new Object[] { i, allThem.get(i) });

		// changeCursor replaces the old suggestion cursor and closes it.
		mAdapter.changeCursor(c);
		mAdapter.notifyDataSetChanged();

	}

	@Override
	public void onResume()
	{
		super.onResume();
		Applikation.getInstance().trackScreenView("Zoigl Termine");
		// On the first resume, Woche is selected, which is the first selection the listeners act
		// on. Later resumes only invalidate the adapter so the rows are redrawn.
		if (firstStart)
		{
			firstStart = false;
			spinner.setSelection(1);
			nochmalWaehlenWennLeer(1);
		} else
		{
			listViewAdapter.notifyDataSetInvalidated();
		}
	}

	/**
	 * After 700 ms the spinner selects the position again if appointments exist but the list still
	 * shows nothing. This retries the filter once the first pass has left the adapter empty.
	 * Nothing is retried once the page has been left.
	 */
	private void nochmalWaehlenWennLeer(final int position)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					Thread.sleep(700);
					FragmentActivity activity = getActivity();
					// Runs on the background thread after the sleep; a null activity means the
					// fragment is no longer attached, so nothing is posted.
					if (activity != null && !verwendeteTermine.isEmpty() && listViewAdapter.isEmpty()) activity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							spinner.setSelection(position);
						}
					});
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Hides the keyboard so it does not stay open when the page is left.
		Startseite.hideKeyboard(getContext());
	}

}

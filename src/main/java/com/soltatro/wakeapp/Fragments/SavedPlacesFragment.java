/*
 * Lists the saved places from the database in a vertical list with dividers, and borrows the
 * hosting activity's shared banner ad view while shown. onCreateView inflates the layout, records
 * the layout params of the placeholder ad view and detaches it. onActivityCreated then queries the
 * places, builds the adapter and inserts the activity's ad view with those params. It also sets
 * the activity's menu flag and rebuilds the toolbar menu, and onDestroy reverses these steps by
 * detaching the ad, handing it back to the activity and clearing the flag. The adapter getter
 * returns null until onActivityCreated has run.
 */
package com.soltatro.wakeapp.Fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.soltatro.wakeapp.Activities.MainActivity;
import com.soltatro.wakeapp.Interfaces.InterActivityCommunicator;
import com.soltatro.wakeapp.R;
import com.soltatro.wakeapp.RecyclerViewAdapters.SavedPlacesRecyclerViewAdapter;
import com.google.android.gms.ads.AdView;

public class SavedPlacesFragment extends Fragment {

    private RelativeLayout root;
    private RecyclerView recyclerView;
    private SavedPlacesRecyclerViewAdapter recyclerViewAdapter;
    private InterActivityCommunicator communicator;
    private ViewGroup.LayoutParams layoutParams;
    private AdView adView;
    public static final String TAG = "SavedPlacesFragment";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        root = (RelativeLayout) inflater.inflate(R.layout.saved_places_fragment_layout, container, false);
        recyclerView = root.findViewById(R.id.saved_places_recyclerview);
        adView = root.findViewById(R.id.adView);
        // The placeholder's params are kept so the shared ad view added later gets the same size
        // and position rules.
        layoutParams = adView.getLayoutParams();
        root.removeView(adView);
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        communicator = (MainActivity) getActivity();
        Cursor cursor = getSavedPlaces();
        recyclerViewAdapter = new SavedPlacesRecyclerViewAdapter(getActivity(), cursor);
        recyclerView.setAdapter(recyclerViewAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        // The local reference now points at the shared ad view. It has to be removed in onDestroy
        // before the activity re-adds it elsewhere, because a view can have only one parent.
        adView = communicator.getFragmentAdView();
        root.addView(adView, layoutParams);
        communicator.setOnChangeMenu(true);
        communicator.invalidateToolbarMenu();

    }

    private Cursor getSavedPlaces() {
        return communicator.getDatabaseClient().getPlaces();
    }

    @Override
    public void onDestroy() {
        root.removeView(adView);
        communicator.reloadDialogFragmentAd();
        communicator.addFragmentAdViewToMainActivity();
        communicator.setOnChangeMenu(false);
        communicator.invalidateToolbarMenu();
        super.onDestroy();
    }

    public SavedPlacesRecyclerViewAdapter getSavedPlacesRecyclerViewAdapter(){
        return recyclerViewAdapter;
    }
}

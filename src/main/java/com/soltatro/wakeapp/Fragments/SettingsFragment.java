/*
 * Shows the settings list in a vertical list with dividers and, while visible, borrows the
 * activity's shared banner ad view. The placeholder ad view from the layout only supplies layout
 * params: it is detached in onCreateView, and the shared view is added with those params in
 * onActivityCreated. onDestroy detaches the shared view, reloads the dialog ad and returns the
 * banner to the activity. It then switches the menu state back to the map before rebuilding the
 * toolbar menu.
 */
package com.soltatro.wakeapp.Fragments;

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
import com.soltatro.wakeapp.RecyclerViewAdapters.SettingsRecyclerviewAdapter;
import com.google.android.gms.ads.AdView;

public class SettingsFragment extends Fragment {

    private RelativeLayout root;
    private RecyclerView recyclerView;
    private SettingsRecyclerviewAdapter recyclerViewAdapter;
    private InterActivityCommunicator communicator;
    private ViewGroup.LayoutParams layoutParams;
    private AdView adView;
    public static final String TAG = "SettingsFragment";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        root = (RelativeLayout) inflater.inflate(R.layout.settings_fragment_layout, container, false);
        recyclerView = root.findViewById(R.id.recyclerview);
        adView = root.findViewById(R.id.adView);
        // Keeps the placeholder's params so the shared ad view takes its place with the same
        // layout rules.
        layoutParams = adView.getLayoutParams();
        root.removeView(adView);
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        communicator = (MainActivity) getActivity();
        recyclerViewAdapter = new SettingsRecyclerviewAdapter(getActivity());
        recyclerView.setAdapter(recyclerViewAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        adView = communicator.getFragmentAdView();
        root.addView(adView, layoutParams);
        communicator.invalidateToolbarMenu();

    }

    @Override
    public void onDestroy() {
        root.removeView(adView);
        communicator.reloadDialogFragmentAd();
        communicator.addFragmentAdViewToMainActivity();
        // The map menu flag is set and the settings flag cleared, so the rebuilt toolbar menu
        // reflects the map state instead of settings.
        communicator.setIsOnMapMenu(true);
        communicator.setIsOnSettingsMenu(false);
        communicator.invalidateToolbarMenu();
        super.onDestroy();
    }
}

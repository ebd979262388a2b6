/*
 * Binds the rows of a saved-places cursor to list items, and runs a removal mode in which rows
 * show checkboxes and checked rows can be deleted. A parallel list holds one entry per cursor row
 * with its position, its id from the id column and a checked flag. Checkbox listeners write into
 * that list by position, and removeSelectedListItems reads it to delete by id. Outside removal
 * mode, tapping a row moves the map marker to the row's coordinates and pops the back stack;
 * inside it, tapping toggles the row's checkbox. The context passed in must implement
 * InterActivityCommunicator.
 */
package com.soltatro.wakeapp.RecyclerViewAdapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltatro.wakeapp.Database.DatabaseClient;
import com.soltatro.wakeapp.Interfaces.InterActivityCommunicator;
import com.soltatro.wakeapp.R;
import com.soltatro.wakeapp.Utilities.DataRemovalInformationHolder;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class SavedPlacesRecyclerViewAdapter extends RecyclerView.Adapter{

    private InterActivityCommunicator interActivityCommunicator;
    private LayoutInflater inflater;
    private Cursor cursor;
    /**
     * Row count cached from the cursor; it changes only when the cursor is replaced after a
     * removal.
     */
    private int numberOfRows = 0;
    private ArrayList<DataRemovalInformationHolder> isListItemsCheckedList;
    /**
     * True while checkboxes are shown; a row tap then toggles selection instead of loading the
     * place.
     */
    private boolean isOnRemoval = false;

    public SavedPlacesRecyclerViewAdapter(Context context, Cursor cursor){
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.cursor = cursor;
        numberOfRows = cursor.getCount();
        interActivityCommunicator = (InterActivityCommunicator)context;
        isListItemsCheckedList = new ArrayList<DataRemovalInformationHolder>();
        resetCheckedList(cursor);
    }

    /**
     * Rebuilds one unchecked entry per row, in cursor order, so list index i matches adapter
     * position i; for example, a three-row cursor gives entries 0, 1 and 2, each with its row id.
     * This moves the cursor, so callers must not rely on its position afterwards.
     */
    private void resetCheckedList(Cursor cursor){
        isListItemsCheckedList.clear();
        for (int i=0; i<cursor.getCount(); i++){
            cursor.moveToPosition(i);
            isListItemsCheckedList.add(new DataRemovalInformationHolder(i, cursor.getInt(DatabaseClient.INDEX_ID), false));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SavedPlacesViewHolder(inflater.inflate(R.layout.saved_places_list_item, parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        cursor.moveToPosition(position);
        String placeName = cursor.getString(DatabaseClient.INDEX_NAME);
        String address = cursor.getString(DatabaseClient.INDEX_ADDRESS);
        // Coordinates are stored as strings and parsed here; a value that is not a number makes
        // parseDouble throw.
        double longitude = Double.parseDouble(cursor.getString(DatabaseClient.INDEX_LONGITUDE));
        double latitude = Double.parseDouble(cursor.getString(DatabaseClient.INDEX_LATITUDE));

        TextView addressTextView = ((SavedPlacesViewHolder)holder).getAddressTextView();
        TextView placeNameTextView = ((SavedPlacesViewHolder)holder).getPlaceNameTextView();
        RelativeLayout relativeLayout = ((SavedPlacesViewHolder) holder).getRelativeLayout();

        addressTextView.setText(address);
        placeNameTextView.setText(placeName);

        CheckBox checkBox = ((SavedPlacesViewHolder)holder).getCheckBox();

        // A new listener is set before the check state and visibility change, so a recycled
        // checkbox never updates the entry for its previous row; it shows this row's entry.
        checkBox.setOnCheckedChangeListener(new CheckboxOnCheckedChangedListener(position));
        checkBox.setChecked(isListItemsCheckedList.get(position).getIsChecked());

        // Captures this row's coordinates and the holder's checkbox, so a recycled holder gets a
        // fresh listener on each bind.
        DataLoadOnClickListener dataLoadOnClickListener = new DataLoadOnClickListener(latitude, longitude, checkBox);

        relativeLayout.setOnClickListener(dataLoadOnClickListener);

        // Visibility is set on every bind because holders are reused; a checkbox shown during
        // removal mode has to be hidden again once the mode ends.
        if(isOnRemoval){checkBox.setVisibility(View.VISIBLE);}
        else {
            if(checkBox.getVisibility() == View.VISIBLE){
                checkBox.setVisibility(View.GONE);
            }
        }

    }


    /**
     * Rebinds all rows so every checkbox shows or hides at once.
     */
    public void setOnRemoval(boolean onRemoval) {
        this.isOnRemoval = onRemoval;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return numberOfRows;
    }

    /**
     * Deletes each checked row by its stored id, leaves removal mode, replaces the cursor with a
     * fresh query, and rebuilds the checked list and row count from it before notifying the list.
     * For example, with rows at ids 4, 7 and 9 and only the second checked, only id 7 is passed to
     * deletePlace.
     */
    public void removeSelectedListItems(){
        for (int i = 0; i<isListItemsCheckedList.size(); i++){
            if(isListItemsCheckedList.get(i).getIsChecked()){
                interActivityCommunicator.getDatabaseClient().deletePlace(
                        isListItemsCheckedList.get(i).getId());
            }
        }
        isOnRemoval = false;
        // The previous cursor is closed and replaced by a new query result here.
        cursor.close();
        cursor = interActivityCommunicator.getDatabaseClient().getPlaces();
        resetCheckedList(cursor);
        interActivityCommunicator.setOnLoadMenuRetrieval(true);
        interActivityCommunicator.invalidateToolbarMenu();
        // The count is refreshed before notifyDataSetChanged so the list never asks for positions
        // past the end of the new cursor.
        numberOfRows = cursor.getCount();
        notifyDataSetChanged();
    }

    class SavedPlacesViewHolder extends RecyclerView.ViewHolder{

        private TextView placeNameTextView;
        private TextView addressTextView;
        private RelativeLayout relativeLayout;
        private CheckBox checkBox;

        public SavedPlacesViewHolder(View itemView) {
            super(itemView);
            placeNameTextView = itemView.findViewById(R.id.place_name_textview);
            addressTextView = itemView.findViewById(R.id.address_textview);
            relativeLayout = itemView.findViewById(R.id.relative_layout);
            checkBox = itemView.findViewById(R.id.checkBox);
        }

        public TextView getPlaceNameTextView() {
            return placeNameTextView;
        }

        public TextView getAddressTextView() {
            return addressTextView;
        }

        public RelativeLayout getRelativeLayout() {
            return relativeLayout;
        }

        public CheckBox getCheckBox() {
            return checkBox;
        }

    }

    class DataLoadOnClickListener implements View.OnClickListener{

        private double latitude;
        private double longitude;
        private CheckBox checkBox;

        DataLoadOnClickListener(double latitude, double longitude, CheckBox checkBox){
            this.latitude = latitude;
            this.longitude = longitude;
            this.checkBox = checkBox;
        }

        @Override
        public void onClick(View v) {
            // Outside removal mode, a tap loads the place on the map and leaves this list by
            // popping the back stack.
            if(!isOnRemoval){
                interActivityCommunicator.putMarkerWithRegion(new LatLng(latitude, longitude));
                FragmentManager fragmentManager = interActivityCommunicator.retrieveFragmentManager();
                fragmentManager.popBackStack();
            }
            else{
                // Toggling the checkbox fires its change listener, which records the new state in
                // the checked list.
                if(checkBox.isChecked()){
                    checkBox.setChecked(false);

                }
                else{
                    checkBox.setChecked(true);
                }
            }

        }

    }

    class CheckboxOnCheckedChangedListener implements CompoundButton.OnCheckedChangeListener{

        private int position;

        CheckboxOnCheckedChangedListener(int position){
            this.position = position;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores the new state at the captured position; removal reads the list entry, not
                // the checkbox.
                cursor.moveToPosition(position);
                DataRemovalInformationHolder informationHolder = isListItemsCheckedList.get(position);
                informationHolder.setIsChecked(isChecked);

        }
    }
}

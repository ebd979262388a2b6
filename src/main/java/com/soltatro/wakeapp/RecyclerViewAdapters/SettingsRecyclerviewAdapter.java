/*
 * Shows a three-row settings list and keeps each setting in step with the host MainActivity
 * through InterActivityCommunicator. The rows are a default-ringtone row and a vibration row, each
 * with a checkbox, and a units row with a spinner. getItemViewType maps each position to a view
 * type, onCreateViewHolder inflates the matching holder, and onBindViewHolder casts that holder by
 * position. It then fills the row from the communicator's current values and attaches listeners
 * that write changes back. Clicking a checkbox row only toggles the box, so a row click and a box
 * click both reach the same onCheckedChanged handler.
 */
package com.soltatro.wakeapp.RecyclerViewAdapters;

import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.soltatro.wakeapp.Activities.MainActivity;
import com.soltatro.wakeapp.Interfaces.InterActivityCommunicator;
import com.soltatro.wakeapp.R;

public class SettingsRecyclerviewAdapter extends RecyclerView.Adapter {

    // All the positions of list elements
    private static final int POSITION_ALARM_RINGTONE = 0;
    private static final int POSITION_VIBRATION = 1;
    /**
     * Positions double as indexes into titles, so the order of titles must match these three
     * constants.
     */
    private static final int POSITION_DESTINATION_REGION_RADIUS_METRIC = 2;

    // Integers that represent the types of list items
    private static final int TYPE_ITEM = 0;
    /**
     * Returned by getItemViewType for positions 0 and 1; every other position gets TYPE_ITEM (0),
     * which onCreateViewHolder inflates as the spinner row.
     */
    private static final int TYPE_ITEM_WITH_CHECKBOX = 2;

    private LayoutInflater inflater;
    /**
     * The host activity, used as the store every row reads its initial state from and writes its
     * changes to.
     */
    private InterActivityCommunicator communicator;
    /**
     * Its length is the item count, so a fourth title would get a spinner holder from
     * getItemViewType but match no branch in onBindViewHolder.
     */
    private String[] titles = {"Default alarm ringtone", "Vibration", "Metric system"};
    private Context context;

    /* Constructor */
    public SettingsRecyclerviewAdapter(Context context) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The context must be a MainActivity, or this cast throws ClassCastException when the
        // adapter is built.
        communicator = (MainActivity)context;
        this.context = context;
    }


// View holders for the list elements. Each type of list element has its own viewholder
    // This view holder is for a normal list element
    class Holder extends RecyclerView.ViewHolder{

        private RelativeLayout relativeLayout;
        private TextView textView;

        public Holder(View itemView) {
            super(itemView);
            relativeLayout = itemView.findViewById(R.id.relative_layout);
            textView = itemView.findViewById(R.id.textView);
        }

        public TextView getTextView() {
            return textView;
        }
        public RelativeLayout getRelativeLayout() {
            return relativeLayout;
        }
    }

    // This viewholder is for the list element that has a checkbox, which can be checked or unchecked
    class HolderWithCheckBox extends RecyclerView.ViewHolder{

        private RelativeLayout relativeLayout;
        private TextView textView;
        private CheckBox checkBox;

        public HolderWithCheckBox(View itemView) {
            super(itemView);
            relativeLayout = itemView.findViewById(R.id.relative_layout);
            textView = itemView.findViewById(R.id.textView);
            checkBox = itemView.findViewById(R.id.checkBox);
        }

        public RelativeLayout getRelativeLayout() {
            return relativeLayout;
        }
        public TextView getTextView() {
            return textView;
        }
        public CheckBox getCheckBox() {
            return checkBox;
        }
    }

    // This viewholder is for the list element that has a spinner to select a value from
    class HolderWithSpinner extends RecyclerView.ViewHolder{

        private Spinner spinner;
        private TextView textView;

        public HolderWithSpinner(View itemView) {
            super(itemView);

            spinner = itemView.findViewById(R.id.spinner);
            textView = itemView.findViewById(R.id.textView);

        }

        public Spinner getSpinner() {
            return spinner;
        }
        public TextView getTextView() {
            return textView;
        }
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        // A viewType outside 0, 1 and 2 matches no branch and leaves holder null.
        if(viewType == TYPE_ITEM_WITH_CHECKBOX){
            holder = new HolderWithCheckBox(inflater.inflate(R.layout.settings_menu_list_element_with_checkbox, parent, false));
        }else if(viewType == 1){
            holder = new Holder(inflater.inflate(R.layout.settings_menu_list_element, parent, false));
        }else if (viewType == TYPE_ITEM){
            // View type 0 is the spinner row, so it needs the layout holding R.id.spinner, which
            // HolderWithSpinner looks up.
            holder = new HolderWithSpinner(inflater.inflate(R.layout.destination_region_radius_metric_layout, parent, false));
        }


        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Each cast relies on getItemViewType having given this position the view type whose
        // holder class is cast here; changing one without the other throws ClassCastException.
        if (position == POSITION_VIBRATION) {
            HolderWithCheckBox holderWithCheckBox = (HolderWithCheckBox) holder;

            holderWithCheckBox.getTextView().setText(titles[position]);
            RelativeLayout relativeLayout = holderWithCheckBox.getRelativeLayout();
            CheckBox checkBox = holderWithCheckBox.getCheckBox();

            // The checkbox shows the stored vibration flag; its state is set before this bind
            // attaches its change listener.
            if (communicator.getIsVibrationEnabled()) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }

            // The row listener only flips the checkbox, and the flip reaches the listener below,
            // which stores the new value.
            relativeLayout.setOnClickListener(new RelativeLayoutOnClickListener(checkBox));
            // EventListener to activate or deactivate the vibration of the alarm
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // vibration is enabled, unless user unchecks checkbox
                    communicator.setIsVibrationEnabled(isChecked);
                }
            });
        } else if (position == POSITION_ALARM_RINGTONE) {
            HolderWithCheckBox holderWithCheckBox = (HolderWithCheckBox) holder;
            holderWithCheckBox.getTextView().setText(titles[position]);

            RelativeLayout relativeLayout = holderWithCheckBox.getRelativeLayout();
            CheckBox checkBox = holderWithCheckBox.getCheckBox();

            // If no uri is available, set the checkbox to true
            if (communicator.getUriPath() == null) {
                checkBox.setChecked(true);
            } else { // If uri is available (by selecting a ringtone), set the checkbox to false
                checkBox.setChecked(false);
            }

            // If relativelayout is clicked, the state of the checkbox will switch.
            relativeLayout.setOnClickListener(new RelativeLayoutOnClickListener(checkBox));
            // Checking stores a null URI, the state the bind above reads as the default ringtone.
            // Unchecking builds a system ringtone picker intent and hands it, with the checkbox,
            // to the activity.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // If checkbox is checked (by clicking the row or the checkbox itself)
                    if (checkBox.isChecked()) {

                        // The default uri is set to null
                        communicator.setUriPath(null);

                    } else { // If checkbox is unchecked
                        // Creation and launching of a ringtone picker
                        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                        // TYPE_ALL lets the picker list ringtone, notification and alarm sounds
                        // together.
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALL);
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Tone");
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
                        communicator.getRingtonePicker(intent, checkBox);
                    }
                }
            });

        } else if (position == POSITION_DESTINATION_REGION_RADIUS_METRIC) {
            HolderWithSpinner holderWithSpinner = (HolderWithSpinner) holder;
            final Spinner spinner = holderWithSpinner.getSpinner();
            // A new ArrayAdapter is built on every bind, and the indexes chosen below assume item
            // 0 of metric_array is SI and item 1 is US.
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context,
                    R.array.metric_array, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);


            holderWithSpinner.getTextView().setText(titles[position]);

            // 0 is the SI system, 1 is the US system
            if(communicator.getMetricSystem() == MainActivity.METRIC_SYSTEM_SI){
                // If the stored value matches neither constant, no selection is made and the
                // spinner keeps its current item, which is item 0 for the fresh adapter.
                spinner.setSelection(0);
            }else if(communicator.getMetricSystem() == MainActivity.METRIC_SYSTEM_AMERICAN){
                spinner.setSelection(1);
            }
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Matches the shown text rather than the index, so the strings in metric_array
                    // must read exactly "SI" and "US". Any other text leaves the stored system
                    // unchanged.
                    if (spinner.getSelectedItem().toString().equals("SI")) {
                        communicator.setMetricSystem(MainActivity.METRIC_SYSTEM_SI);
                    } else if (spinner.getSelectedItem().toString().equals("US")) {
                        communicator.setMetricSystem(MainActivity.METRIC_SYSTEM_AMERICAN);
                    }
                }

                // Nothing selected leaves the stored metric system as it was.
                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

        }
    }


    @Override
    public int getItemViewType(int position){

        // For example, position 0 or 1 yields 2 and a HolderWithCheckBox, while position 2 yields
        // 0 and a HolderWithSpinner.
        if(position == POSITION_VIBRATION || position == POSITION_ALARM_RINGTONE ){
            return TYPE_ITEM_WITH_CHECKBOX;
        }else{
            return TYPE_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        // With three titles the list always has three rows.
        return titles.length;
    }


/*****************************************************************************************************************
 * OnClickListener for the relativelayouts. When user clicks list element, the checkbox state is changed
 *****************************************************************************************************************/
    // When a row is clicked, the checkbox state is changed
    class RelativeLayoutOnClickListener implements View.OnClickListener {

        private CheckBox checkBox;

        RelativeLayoutOnClickListener(CheckBox checkBox) {
            this.checkBox = checkBox;
        }

        @Override
        public void onClick(View v) {

            // Each click flips the state, so setChecked always changes it and always fires the
            // checkbox's change listener.
            if (checkBox.isChecked()) {
                checkBox.setChecked(false);
            } else {
                checkBox.setChecked(true);
            }

        }
    }
}

package com.soltatro.wakeapp.Utilities;

/**
 * Removal state of one saved-places row: its list position, the database row id to delete and
 * whether the row is checked.
 */
public class DataRemovalInformationHolder {
    private int position;
    private int id;
    private boolean isChecked;

    public DataRemovalInformationHolder(int position, int id, boolean isChecked) {
        this.position = position;
        this.id = id;
        this.isChecked = isChecked;
    }

    public int getId() {
        return id;
    }

    public boolean getIsChecked() {
        return isChecked;
    }

    /**
     * Only the checked flag changes after construction; position and id stay as they were built.
     */
    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}

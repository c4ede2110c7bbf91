/*
 * Generic holder for a list stored in the field applications; getData returns that same list, not
 * a copy.
 */
package app.download.model;

import java.util.ArrayList;

public class ResponseList<T> {
    private ArrayList<T> applications;

    public ResponseList(ArrayList<T> applications) {
        this.applications = applications;
    }

    public ArrayList<T> getData() {
        return applications;
    }
}

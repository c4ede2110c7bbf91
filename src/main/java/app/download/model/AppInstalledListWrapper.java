/*
 * Wraps a list of installed apps in one object; the list is stored and returned as given, not
 * copied.
 */
package app.download.model;

import java.util.List;

public class AppInstalledListWrapper {
    private List<AppInstalled> data;

    public AppInstalledListWrapper(List<AppInstalled> data) {
        this.data = data;
    }

    public List<AppInstalled> getData() {
        return data;
    }

    public void setData(List<AppInstalled> data) {
        this.data = data;
    }
}

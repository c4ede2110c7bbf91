/*
 * Pairs an installed app with a Download. The field is named update but is reached through
 * getDownload and setDownload, the setters return this for chaining, and the no-arg constructor
 * leaves both values null.
 */
package app.download.model;

import app.download.downloadmanager.model.Download;

public class AppUpdateWrapper {

    private AppInstalled app;
    private Download update;

    public AppUpdateWrapper(AppInstalled app, Download update) {
        this.app = app;
        this.update = update;
    }

    public AppUpdateWrapper() {
    }

    public AppInstalled getApp() {
        return app;
    }

    public AppUpdateWrapper setApp(AppInstalled app) {
        this.app = app;
        return this;
    }

    public Download getDownload() {
        return update;
    }

    public AppUpdateWrapper setDownload(Download update) {
        this.update = update;
        return this;
    }

}

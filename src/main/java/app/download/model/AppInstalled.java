/*
 * Describes one installed app. packageName (JSON key "package"), versionCode, downloadUrl and size
 * are the fields Gson reads and writes, while the transient fields are filled in locally and
 * skipped by both Gson and Java serialization. Parcelling keeps even less: only the package name
 * and the version code. Equality, hashing and ordering depend only on packageName, and every
 * setter returns this so calls can be chained.
 */
package app.download.model;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import app.download.utils.ImagesUtils;

import com.google.gson.annotations.SerializedName;

public class AppInstalled implements App, Parcelable, Comparable {

    @SerializedName("package")
    private String packageName;
    private int versionCode;
    /**
     * Gson skips transient fields by default, so after a JSON round trip the name, icon, download
     * id, md5 and first install date are null or 0.
     */
    private transient String name;
    private transient Drawable appIcon;
    private String downloadUrl;
    private int size;
    private transient int downloadId;
    private transient  String md5;
    private transient  long firstInstallDate;


    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public Bitmap getIconBitmap() {
        // Converts the Drawable through ImagesUtils on every call, without caching; a missing icon
        // returns null without any conversion.
        return appIcon == null ? null : ImagesUtils.drawableToBitmap(appIcon);
    }

    public AppInstalled setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public AppInstalled setVersionCode(int versionCode) {
        this.versionCode = versionCode;
        return this;
    }

    public String getName() {
        return name;
    }

    public AppInstalled setName(String name) {
        this.name = name;
        return this;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public AppInstalled setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
        return this;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public AppInstalled setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
        return this;
    }

    public int getSize() {
        return size;
    }

    public AppInstalled setSize(int size) {
        this.size = size;
        return this;
    }

    public int getDownloadId() {
        return downloadId;
    }

    public AppInstalled setDownloadId(int downloadId) {
        this.downloadId = downloadId;
        return this;
    }

    public String getMd5() {
        return md5;
    }

    public AppInstalled setMd5(String md5) {
        this.md5 = md5;
        return this;
    }

    public long getFirstInstallDate() {
        return firstInstallDate;
    }

    public AppInstalled setFirstInstallDate(long firstInstallDate) {
        this.firstInstallDate = firstInstallDate;
        return this;
    }

    public static Creator<AppInstalled> getCREATOR() {
        return CREATOR;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only these two fields cross a parcel. An unparcelled copy has a null name, icon, URL and
        // md5, and a zero size, download id and install date.
        dest.writeString(this.packageName);
        dest.writeInt(this.versionCode);
    }

    public AppInstalled() {
    }

    protected AppInstalled(Parcel in) {
        this.packageName = in.readString();
        this.versionCode = in.readInt();
    }

    public static final Parcelable.Creator<AppInstalled> CREATOR = new Parcelable.Creator<AppInstalled>() {
        @Override
        public AppInstalled createFromParcel(Parcel source) {
            return new AppInstalled(source);
        }

        @Override
        public AppInstalled[] newArray(int size) {
            return new AppInstalled[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AppInstalled that = (AppInstalled) o;

        // Two entries are equal when their package names match, with both null counting as a
        // match. Version, name and the other fields are ignored, so a list lookup finds an app
        // regardless of its version.
        return packageName != null ? packageName.equals(that.packageName) : that.packageName == null;
    }

    @Override
    public int hashCode() {
        // Hashes only packageName, which keeps it consistent with equals; a null name hashes to 0.
        return packageName != null ? packageName.hashCode() : 0;
    }

    @Override
    public int compareTo(Object o) {
        AppInstalled app = (AppInstalled) o;
        // Orders by package name alphabetically. Both package names must be non-null and o must be
        // an AppInstalled, or this throws.
        return this.packageName.compareTo(app.getPackageName());
    }
}

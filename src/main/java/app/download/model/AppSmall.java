/*
 * Instances come from the public constructor, from Gson (using "package" and "devName" as JSON
 * keys) or from a Parcel through CREATOR. getIconUrl rewrites a scheme-less icon URL in place
 * before returning it, and compareTo orders entries by position.
 */
package app.download.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * List entry for an app. It is parcelled with its icon Bitmap and sorted by position; Java
 * serialization and Gson leave the Bitmap out.
 */
public class AppSmall implements App, Comparable,  Parcelable, Serializable {

    @SerializedName("package")
    private String packageName;
    private String name;
    private String rating;
    private String iconUrl;
    /**
     * Boxed so a parcel can carry a null position through writeValue. getPosition and compareTo
     * unbox it, so both require position to be set.
     */
    private Integer position;
    private transient Bitmap iconBitmap;
    @SerializedName("devName")
    private String developerName;


    /**
     * position arrives as an int and is boxed; iconBitmap stays null until setIconBitmap is
     * called.
     */
    public AppSmall(String packageName, String name, String rating, String iconUrl, int position, String developerName) {
        this.packageName = packageName;
        this.name = name;
        this.rating = rating;
        this.developerName = developerName;
        this.iconUrl = iconUrl;
        this.position = position;
    }

    /**
     * Overloads setPosition(int): an int argument picks the chaining int version, while an Integer
     * argument lands here and returns nothing.
     */
    public void setPosition(Integer position) {
        this.position = position;
    }

    public String getDeveloperName() {
        return developerName;
    }

    public void setDeveloperName(String developerName) {
        this.developerName = developerName;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    public AppSmall setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public String getName() {
        return name;
    }

    public AppSmall setName(String name) {
        this.name = name;
        return this;
    }

    public String getRating() {
        return rating;
    }

    public AppSmall setRating(String rating) {
        this.rating = rating;
        return this;
    }

    public String getIconUrl() {
        // Normalizes the stored field before returning it, so the change persists and later
        // toString or parcel output also shows the rewritten URL. iconUrl must be non-null here.
        fixIconUrl();
        return iconUrl;
    }

    public AppSmall setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
        return this;
    }

    public int getPosition() {
        return position;
    }

    public AppSmall setPosition(int position) {
        this.position = position;
        return this;
    }

    @Override
    public Bitmap getIconBitmap() {
        return iconBitmap;
    }

    public void setIconBitmap(Bitmap iconBitmap) {
        this.iconBitmap = iconBitmap;
    }

    @Override
    public String toString() {
        // Ends with a newline, so a printed list of entries shows one entry per line.
        return "AppSmall{" +
                "packageName='" + packageName + '\'' +
                ", name='" + name + '\'' +
                ", rating=" + rating +
                ", iconUrl='" + iconUrl + '\'' +
                ", position=" + position +
                ", devName=" + developerName +
                '}' + "\n";
    }

    @Override
    public int compareTo(Object o) {
        AppSmall app = (AppSmall) o;
        // Sorts ascending by position, so positions 3 and 1 sort as 1, 3. o must be an AppSmall
        // and both positions must be non-null.
        return this.position.compareTo(app.getPosition());
    }

    private void fixIconUrl(){
        if (!iconUrl.startsWith("http")) iconUrl = "https:"+iconUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.packageName);
        dest.writeString(this.name);
        dest.writeString(this.rating);
        dest.writeString(this.iconUrl);
        // writeValue tags the type, so a null position survives the round trip and readValue
        // returns it as null.
        dest.writeValue(this.position);
        // The full bitmap is written, so parcels of entries that carry icons can be large; a null
        // bitmap is read back as null.
        dest.writeParcelable(this.iconBitmap, flags);
        dest.writeString(this.developerName);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them.
     */
    protected AppSmall(Parcel in) {
        this.packageName = in.readString();
        this.name = in.readString();
        this.rating = in.readString();
        this.iconUrl = in.readString();
        this.position = (Integer) in.readValue(Integer.class.getClassLoader());
        this.iconBitmap = in.readParcelable(Bitmap.class.getClassLoader());
        this.developerName = in.readString();
    }

    public static final Parcelable.Creator<AppSmall> CREATOR = new Parcelable.Creator<AppSmall>() {
        @Override
        public AppSmall createFromParcel(Parcel source) {
            return new AppSmall(source);
        }

        @Override
        public AppSmall[] newArray(int size) {
            return new AppSmall[size];
        }
    };
}

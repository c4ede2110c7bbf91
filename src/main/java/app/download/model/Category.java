/*
 * Holds one category's id, name and icon URL and carries them between components as a Parcel:
 * writeToParcel writes the three fields, and CREATOR rebuilds a Category through the protected
 * Parcel constructor.
 */
package app.download.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An app category, e.g. {"id":27,"name":"Games","iconUrl":"http://..."}. It is Parcelable only: also
 * being Serializable would make Intent.putExtra(String, Category) ambiguous.
 */
public class Category implements Parcelable {

    private int id;
    private String name;
    private String iconUrl;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    @Override
    public String toString() {
        return "Category{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }

    /**
     * The Parcel constructor reads in this exact order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.iconUrl);
    }

    protected Category(Parcel in) {
        // Reads id, name, iconUrl in the order writeToParcel wrote them; any other order would put
        // values in the wrong fields.
        this.id = in.readInt();
        this.name = in.readString();
        this.iconUrl = in.readString();
    }

    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel source) {
            return new Category(source);
        }

        @Override
        public Category[] newArray(int size) {
            // Gives an array of nulls, used when a parcel holds a Category array.
            return new Category[size];
        }
    };
}

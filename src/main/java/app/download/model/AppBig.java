/*
 * Holds the full detail record of one app as it arrives in JSON, which Gson reads using the
 * @SerializedName keys, and passes it between Android components as a Parcelable. writeToParcel
 * and the protected Parcel constructor walk the same 30 fields in the same order. Category and
 * each related AppSmall entry travel as nested Parcelables. Besides plain getters and setters, the
 * class adds only toString and the Parcelable plumbing.
 */
package app.download.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AppBig implements Parcelable {

    @SerializedName("devName")
    private String developerName;
    private String shortDescription;
    private String developerUrl;
    private String name;
    private String iconUrl;
    private Category category;
    private String description;
    private String whatsNew;
    /**
     * Both install counts stay as the text the JSON carries; nothing in this class parses or
     * compares them.
     */
    private String installsShort;
    private String installs;
    /**
     * Declared as ArrayList to match writeStringList and createStringArrayList. A null list is
     * parcelled as a null marker and comes back null, and an empty list comes back empty.
     */
    private ArrayList<String> screenshots;
    /**
     * Size is a plain int taken as given; this class neither converts nor checks it.
     */
    private int size;
    private String lastUpdate;
    /**
     * Gson fills the version name from the key "version", while versionCode keeps its own key
     * name. The two are independent and nothing here keeps them consistent.
     */
    @SerializedName("version")
    private String versionName;
    private int versionCode;
    private int minSdk;
    /**
     * The overall rating is text, while the per-star counts below are ints; nothing here derives
     * one from the others.
     */
    private String rating;
    /**
     * Keys "rating1" to "rating5" fill the five per-star counts; a key missing from the JSON
     * leaves its count at the int default 0.
     */
    @SerializedName("rating1")
    private int ratingsOneStar;
    @SerializedName("rating2")
    private int ratingsTwoStars;
    @SerializedName("rating3")
    private int ratingsThreeStars;
    @SerializedName("rating4")
    private int ratingsFourStars;
    @SerializedName("rating5")
    private int ratingsFiveStars;
    /**
     * Filled from the JSON key "video" and stored unchanged.
     */
    @SerializedName("video")
    private String videoId;
    /**
     * The JSON keys "website", "privacy" and "email" map to these three strings, which are stored
     * as given.
     */
    @SerializedName("website")
    private String websiteUrl;
    @SerializedName("privacy")
    private String privacyPolicyUrl;
    @SerializedName("email")
    private String developMail;
    /**
     * Related apps are nested AppSmall entries. When parcelled, each entry writes its own fields
     * including its icon bitmap, so the parcel for this object grows with the related list.
     */
    private List<AppSmall> related;
    private String featuredImage;
    private String downloadUrl;
    @SerializedName("package")
    private String packageName;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getFeaturedImage() {
        return featuredImage;
    }

    public void setFeaturedImage(String featuredImage) {
        this.featuredImage = featuredImage;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getInstallsShort() {
        return installsShort;
    }

    public void setInstallsShort(String installsShort) {
        this.installsShort = installsShort;
    }

    public String getDeveloperName() {
        return developerName;
    }

    public void setDeveloperName(String developerName) {
        this.developerName = developerName;
    }

    public String getDeveloperUrl() {
        return developerUrl;
    }

    public void setDeveloperUrl(String developerUrl) {
        this.developerUrl = developerUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getWhatsNew() {
        return whatsNew;
    }

    public void setWhatsNew(String whatsNew) {
        this.whatsNew = whatsNew;
    }

    public String getInstalls() {
        return installs;
    }

    public void setInstalls(String installs) {
        this.installs = installs;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getMinSdk() {
        return minSdk;
    }

    public void setMinSdk(int minSdk) {
        this.minSdk = minSdk;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public int getRatingsOneStar() {
        return ratingsOneStar;
    }

    public void setRatingsOneStar(int ratingsOneStar) {
        this.ratingsOneStar = ratingsOneStar;
    }

    public int getRatingsTwoStars() {
        return ratingsTwoStars;
    }

    public void setRatingsTwoStars(int ratingsTwoStars) {
        this.ratingsTwoStars = ratingsTwoStars;
    }

    public int getRatingsThreeStars() {
        return ratingsThreeStars;
    }

    public void setRatingsThreeStars(int ratingsThreeStars) {
        this.ratingsThreeStars = ratingsThreeStars;
    }

    public int getRatingsFourStars() {
        return ratingsFourStars;
    }

    public void setRatingsFourStars(int ratingsFourStars) {
        this.ratingsFourStars = ratingsFourStars;
    }

    public int getRatingsFiveStars() {
        return ratingsFiveStars;
    }

    public void setRatingsFiveStars(int ratingsFiveStars) {
        this.ratingsFiveStars = ratingsFiveStars;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getWebsiteUrl() {
        return websiteUrl;
    }

    public void setWebsiteUrl(String websiteUrl) {
        this.websiteUrl = websiteUrl;
    }

    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    public void setPrivacyPolicyUrl(String privacyPolicyUrl) {
        this.privacyPolicyUrl = privacyPolicyUrl;
    }

    public String getDevelopMail() {
        return developMail;
    }

    public void setDevelopMail(String developMail) {
        this.developMail = developMail;
    }

    public List<AppSmall> getRelated() {
        return related;
    }

    public void setRelated(List<AppSmall> related) {
        this.related = related;
    }

    public ArrayList<String> getScreenshots() {
        return screenshots;
    }

    public void setScreenshots(ArrayList<String> screenshots) {
        this.screenshots = screenshots;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }


    /**
     * Static accessor returning the same CREATOR instance as the public field.
     */
    public static Creator<AppBig> getCREATOR() {
        return CREATOR;
    }

    @Override
    public String toString() {
        // Lists every field. related prints through AppSmall.toString, whose entries each end with
        // a newline, so related apps appear one per line.
        return "AppBig{" +
                "developerName='" + developerName + '\'' +
                ", shortDescription='" + shortDescription + '\'' +
                ", developerUrl='" + developerUrl + '\'' +
                ", name='" + name + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", category=" + category +
                ", description='" + description + '\'' +
                ", whatsNew='" + whatsNew + '\'' +
                ", installsShort='" + installsShort + '\'' +
                ", installs='" + installs + '\'' +
                ", screenshots=" + screenshots +
                ", size=" + size +
                ", lastUpdate='" + lastUpdate + '\'' +
                ", versionName='" + versionName + '\'' +
                ", versionCode='" + versionCode + '\'' +
                ", minSdk=" + minSdk +
                ", rating=" + rating +
                ", ratingsOneStar=" + ratingsOneStar +
                ", ratingsTwoStars=" + ratingsTwoStars +
                ", ratingsThreeStars=" + ratingsThreeStars +
                ", ratingsFourStars=" + ratingsFourStars +
                ", ratingsFiveStars=" + ratingsFiveStars +
                ", videoId='" + videoId + '\'' +
                ", websiteUrl='" + websiteUrl + '\'' +
                ", privacyPolicyUrl='" + privacyPolicyUrl + '\'' +
                ", developMail='" + developMail + '\'' +
                ", related=" + related +
                ", featuredImage='" + featuredImage + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", pacakgeName='" + packageName + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // 0 means no special contents: the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields go out in a fixed order that the Parcel constructor reads back one for one. A
        // Parcel holds no field names, so adding, removing or reordering a write without the
        // matching read shifts every later value onto the wrong field.
        dest.writeString(this.developerName);
        dest.writeString(this.shortDescription);
        dest.writeString(this.developerUrl);
        dest.writeString(this.name);
        dest.writeString(this.iconUrl);
        // writeParcelable records the Category class name before its data, so a null category is
        // written as null and read back as null.
        dest.writeParcelable(this.category, flags);
        dest.writeString(this.description);
        dest.writeString(this.whatsNew);
        dest.writeString(this.installsShort);
        dest.writeString(this.installs);
        dest.writeStringList(this.screenshots);
        dest.writeInt(this.size);
        dest.writeString(this.lastUpdate);
        dest.writeString(this.versionName);
        dest.writeInt(this.versionCode);
        dest.writeInt(this.minSdk);
        dest.writeString(this.rating);
        dest.writeInt(this.ratingsOneStar);
        dest.writeInt(this.ratingsTwoStars);
        dest.writeInt(this.ratingsThreeStars);
        dest.writeInt(this.ratingsFourStars);
        dest.writeInt(this.ratingsFiveStars);
        dest.writeString(this.videoId);
        dest.writeString(this.websiteUrl);
        dest.writeString(this.privacyPolicyUrl);
        dest.writeString(this.developMail);
        // writeTypedList stores only a count and each element's data, not class names, so the
        // reader must supply AppSmall.CREATOR. A null list is written as -1 and read back as null.
        dest.writeTypedList(this.related);
        dest.writeString(this.featuredImage);
        dest.writeString(this.downloadUrl);
        dest.writeString(this.packageName);
    }

    /**
     * No-arg constructor leaves every field at its Java default (null or 0) until setters or
     * deserialization fill it in.
     */
    public AppBig() {
    }

    /**
     * Rebuilds an instance from a parcel produced by writeToParcel, reading the same 30 fields in
     * the same order.
     */
    protected AppBig(Parcel in) {
        this.developerName = in.readString();
        this.shortDescription = in.readString();
        this.developerUrl = in.readString();
        this.name = in.readString();
        this.iconUrl = in.readString();
        // The class loader lets the parcel instantiate the Category class named in the stream.
        this.category = in.readParcelable(Category.class.getClassLoader());
        this.description = in.readString();
        this.whatsNew = in.readString();
        this.installsShort = in.readString();
        this.installs = in.readString();
        this.screenshots = in.createStringArrayList();
        this.size = in.readInt();
        this.lastUpdate = in.readString();
        this.versionName = in.readString();
        this.versionCode = in.readInt();
        this.minSdk = in.readInt();
        this.rating = in.readString();
        this.ratingsOneStar = in.readInt();
        this.ratingsTwoStars = in.readInt();
        this.ratingsThreeStars = in.readInt();
        this.ratingsFourStars = in.readInt();
        this.ratingsFiveStars = in.readInt();
        this.videoId = in.readString();
        this.websiteUrl = in.readString();
        this.privacyPolicyUrl = in.readString();
        this.developMail = in.readString();
        // Pairs with writeTypedList: AppSmall.CREATOR builds each related entry, and the result is
        // a newly created ArrayList.
        this.related = in.createTypedArrayList(AppSmall.CREATOR);
        this.featuredImage = in.readString();
        this.downloadUrl = in.readString();
        this.packageName = in.readString();
    }

    /**
     * Android looks up this public static CREATOR field by name to unparcel AppBig;
     * createFromParcel delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<AppBig> CREATOR = new Parcelable.Creator<AppBig>() {
        @Override
        public AppBig createFromParcel(Parcel source) {
            return new AppBig(source);
        }

        @Override
        public AppBig[] newArray(int size) {
            // Allocates an empty typed array of the requested length for arrays of AppBig read
            // from a parcel.
            return new AppBig[size];
        }
    };

}

/*
 * Mutable record for one APK: id, display name, package, version, checksum, byte size, source URL
 * and destination path. Every setter returns this, so an instance can be filled in one chained
 * expression. Nothing is validated. Unset string fields stay null, while id and fileSize default
 * to zero.
 */
package app.download.downloadmanager.model;

public class APK {

    private int id;
    private String name;
    private String packageName;
    private String versionName;
    private String md5sum;
    private long fileSize;
    private String url;
    private String destinationPath;

    /**
     * Joins name and version with one space; a null part prints as "null", so an APK named Foo
     * with no version shows "Foo null".
     */
    @Override
    public String toString() {
        return name + " " + versionName;
    }

    public int getId() {
        return id;
    }

    /**
     * Like every setter below, this returns the same instance rather than a copy, so chained calls
     * all change one object.
     */
    public APK setId(int id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public APK setName(String name) {
        this.name = name;
        return this;
    }

    public String getPackageName() {
        return packageName;
    }

    public APK setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public String getVersionName() {
        return versionName;
    }

    public APK setVersionName(String versionName) {
        this.versionName = versionName;
        return this;
    }

    public String getMd5sum() {
        return md5sum;
    }

    public APK setMd5sum(String md5sum) {
        this.md5sum = md5sum;
        return this;
    }

    public long getFileSize() {
        return fileSize;
    }

    public APK setFileSize(long fileSize) {
        this.fileSize = fileSize;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public APK setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getDestinationPath() {
        return destinationPath;
    }

    public APK setDestinationPath(String destinationPath) {
        this.destinationPath = destinationPath;
        return this;
    }

}

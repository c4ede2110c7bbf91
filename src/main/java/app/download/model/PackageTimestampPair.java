/*
 * Holds a package name together with a millisecond timestamp. Comparison and equality look only at
 * the package name and accept either another pair or a bare String, so a pair can be matched
 * directly against a package name.
 */
package app.download.model;

public class PackageTimestampPair implements Comparable{

    private String packageName;
    private long timeStampMillis;

    public PackageTimestampPair(String packageName, long timeStampMillis) {
        this.packageName = packageName;
        this.timeStampMillis = timeStampMillis;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public long getTimeStampMillis() {
        return timeStampMillis;
    }

    public void setTimeStampMillis(long timeStampMillis) {
        this.timeStampMillis = timeStampMillis;
    }

    /**
     * packageName must be non-null, and any argument that is neither a String nor a
     * PackageTimestampPair throws ClassCastException.
     */
    @Override
    public int compareTo(Object o) {
        String s;
        if (o instanceof String) {
            s = (String) o;
        } else s = ((PackageTimestampPair) o).getPackageName();
        return packageName.compareTo(s);
    }

    /**
     * The timestamp is ignored: two pairs with the same package and different times are equal, and
     * so is a pair and a String holding that package name.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        String s;
        if (o instanceof String) {
            s = (String) o;
        } else s = ((PackageTimestampPair) o).getPackageName();

        return packageName.equals(s);

    }
}

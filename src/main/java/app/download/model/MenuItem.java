/*
 * Menu entry pairing a title with an int image resource id; the mTitle parameter in the
 * constructor and in setTitle both set the title field.
 */
package app.download.model;

public class MenuItem {
    private String title;
    private int imageRes;

    public MenuItem(String mTitle, int imageRes) {
        this.title = mTitle;
        this.imageRes = imageRes;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String mTitle) {
        this.title = mTitle;
    }

    public int getImageRes() {
        return imageRes;
    }

    public void setImageRes(int imageRes) {
        this.imageRes = imageRes;
    }
}

/*
 * Holds one category row of text fields, keyed by categoryId, as written and read by
 * GACategoryDao.
 */
package id.co.bralerio.android.daomodel;

/**
 * Entity mapped to table "GACATEGORY".
 * Row of the event-category master list (see data.Category).
 */
public class GACategory {

    /**
     * Primary key; GACategoryDao's column is NOT NULL, so it must be set before insert.
     */
    private String categoryId;
    private String categoryName;
    private String bgColor;
    private String fontColor;
    private String icon;

    public GACategory() {
    }

    /**
     * The argument order matches the column order GACategoryDao.readEntity reads in.
     */
    public GACategory(String categoryId, String categoryName, String bgColor, String fontColor, String icon) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.bgColor = bgColor;
        this.fontColor = fontColor;
        this.icon = icon;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public String getFontColor() {
        return fontColor;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

}

/*
 * Plain holder for one interest row: a text id, a display name and two colour strings.
 * GAInterestDao builds rows through the all-arguments constructor, refills existing ones through
 * the setters and reads the getters when writing.
 */
package id.co.bralerio.android.daomodel;

/**
 * Entity mapped to table "GAINTEREST".
 * Row of the interest master list (see data.Interest).
 */
public class GAInterest {

    /**
     * Primary key of the table; the column is NOT NULL, so an insert needs a non-null id.
     */
    private String interestId;
    private String name;
    private String baseColor;
    private String fontColor;

    public GAInterest() {
    }

    public GAInterest(String interestId, String name, String baseColor, String fontColor) {
        this.interestId = interestId;
        this.name = name;
        this.baseColor = baseColor;
        this.fontColor = fontColor;
    }

    public String getInterestId() {
        return interestId;
    }

    public void setInterestId(String interestId) {
        this.interestId = interestId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBaseColor() {
        return baseColor;
    }

    public void setBaseColor(String baseColor) {
        this.baseColor = baseColor;
    }

    public String getFontColor() {
        return fontColor;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

}

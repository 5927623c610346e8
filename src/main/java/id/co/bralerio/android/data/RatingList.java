/*
 * Typed list of Rating, reporting Rating.class as its handled class.
 */
package id.co.bralerio.android.data;

public class RatingList
        extends GAAbstractList<Rating> {
    @Override
    public Class<Rating> getHandledClass() {
        return Rating.class;
    }
}

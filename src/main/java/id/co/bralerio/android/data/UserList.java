/*
 * Typed list of User; getHandledClass reports User.class to the base class.
 */
package id.co.bralerio.android.data;

public class UserList extends GAAbstractList<User> {

    @Override
    public Class<User> getHandledClass() {
        return User.class;
    }
}

package id.co.bralerio.android;

import android.support.v4.app.Fragment;

/**
 * A page of MainActivity's pager that can be told from outside to reload its data.
 */
public abstract class BaseMainFragment extends Fragment {

    public abstract void updateFragment();
}

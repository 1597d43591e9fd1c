/*
 * Abstract Fragment base declaring the two setup hooks subclasses must implement.
 */
package nortavio.ExeApp.fragment;

import android.app.Fragment;

public abstract class BaseFragment extends Fragment {

	public abstract void initUI();

	public abstract void initValue();
}

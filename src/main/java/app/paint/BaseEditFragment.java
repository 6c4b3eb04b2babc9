package app.paint;

import androidx.fragment.app.Fragment;

import com.xinlan.imageeditlibrary.editimage.EditOneImageActivity;

/**
 * An editor panel; activity is the editor that hosts it.
 */
public class BaseEditFragment extends Fragment {

    public EditOneImageActivity activity;

    public void prepareFragment() {
        activity = (EditOneImageActivity) getActivity();
    }
}

package lt.solderel.android.gifty;

import androidx.fragment.app.Fragment;

/**
 * Headless fragment that FAQSingleActivity keeps under the "menu" tag.
 */
public class BackFragment extends Fragment {
}

package greyhound.xh.m.Models;

import androidx.fragment.app.Fragment;

/**
 * Placeholder fragment carried by the profile menu entries.
 */
public class player extends Fragment {
}

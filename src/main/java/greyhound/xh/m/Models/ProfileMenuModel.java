/*
 * Bundles an id, a display name, a Fragment, two string parameters and an int into public fields,
 * assigned straight from the constructor.
 */
package greyhound.xh.m.Models;

import androidx.fragment.app.Fragment;

public class ProfileMenuModel {
    public String uid;
    public String name;
    public Fragment frag;
    public String sparam1, sparam2;
    public int asset;

    public ProfileMenuModel(String uuid, String nname, Fragment f, String s1, String s2, int ass) {
        uid = uuid;
        name = nname;
        frag = f;
        sparam1 = s1;
        sparam2 = s2;
        asset = ass;
    }

}

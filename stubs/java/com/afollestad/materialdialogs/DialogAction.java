// Stand-in for material-dialogs 0.9.x (its served build needs the pre-AndroidX support library).
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE,
    NEGATIVE
}

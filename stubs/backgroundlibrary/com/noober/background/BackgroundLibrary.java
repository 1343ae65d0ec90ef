// Stand-in for noober BackgroundLibrary (com.noober.background): the hook that lets layout attributes set view backgrounds.
package com.noober.background;

import android.content.Context;

/**
 * The library reads its own background attributes while a screen's layout is inflated. This
 * stand-in declares no such attributes (it has no resources), so no layout carries them and
 * there is nothing to install: views keep the backgrounds their standard attributes give.
 */
public class BackgroundLibrary {

    /** Called before the screen's layout is inflated; safe to call on any context. */
    public static void inject(Context context) {
    }
}

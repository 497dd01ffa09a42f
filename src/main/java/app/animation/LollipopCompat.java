/*
 * Empty class marked for API level 21; it declares no members.
 */
package app.animation;

import android.annotation.TargetApi;

@TargetApi(21)
public class LollipopCompat {

}

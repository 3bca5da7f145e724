/* Stand-in for Toasty, which no registry here serves: a plain Toast of the given text. */
package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

public class Toasty {

    public static Toast info(Context context, int message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }
}

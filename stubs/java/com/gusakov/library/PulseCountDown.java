// Stand-in for PulseCountDown (not served by any registry here): a plain TextView so layouts inflate it;
// the app calls no members of its own.
package com.gusakov.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class PulseCountDown extends TextView {
    public PulseCountDown(Context context) {
        super(context);
    }

    public PulseCountDown(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

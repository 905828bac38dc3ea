// Stand-in for SpinKit (not served by any registry here): a plain square that turns while running.
package com.github.ybq.android.spinkit.style;

import com.github.ybq.android.spinkit.sprite.Sprite;

public class RotatingPlane extends Sprite {
    public RotatingPlane() {
        super();
    }
}

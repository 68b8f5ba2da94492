package com.alvinor.mediaplayeradapter;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** Keeps the bitmaps uploaded into a texture, which Robolectric's GL does not record. */
@Implements(GLUtils.class)
public class ShadowGLUtils {
    static final List<Bitmap> uploads = new ArrayList<>();

    @Implementation
    protected static void texSubImage2D(int target, int level, int xoffset, int yoffset, Bitmap bitmap,
            int format, int type) {
        uploads.add(bitmap);
    }
}

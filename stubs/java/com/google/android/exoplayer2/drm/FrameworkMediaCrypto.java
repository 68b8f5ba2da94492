// Stand-in for ExoPlayer 2, which no registry here serves: a name the project passes around; no DRM here.
package com.google.android.exoplayer2.drm;

public final class FrameworkMediaCrypto {
}

package com.dravedex.sfa1.Common;

/**
 * Declares no overrides, so every setting comes from AppGlideModule.
 */
public class GlideAppModule extends com.bumptech.glide.module.AppGlideModule {}

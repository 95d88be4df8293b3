package com.dravedex.sfa1.Common;

import com.bumptech.glide.module.AppGlideModule;

/**
 * Declares no overrides, so every setting comes from AppGlideModule.
 */
public class GlideAppModule extends AppGlideModule {}

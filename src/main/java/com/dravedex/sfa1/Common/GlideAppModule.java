package com.dravedex.sfa1.Common;

/**
 * Declares no overrides, so every setting comes from b.a.a.e.a_2.
 */
public class GlideAppModule extends b.a.a.e.a_2 {}

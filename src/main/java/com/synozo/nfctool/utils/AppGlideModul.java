/*
 * Glide's app-level module hook, with no custom configuration.
 */
package com.synozo.nfctool.utils;

import com.bumptech.glide.module.AppGlideModule;

public class AppGlideModul extends AppGlideModule {
}

package com.obvaren.emicall;

import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Robolectric refuses every implicit service intent; the platform refuses them only for apps that
 * target API 21 or later. The app's manifest targets 19 (Robolectric reports its own floor, 24) and
 * binds its SIP service by action, so tests use this shadow
 * ({@code @Config(shadows = LegacyServiceIntents.class)}) to get the platform's rule for the app back.
 */
@Implements(className = "android.app.ContextImpl")
public class LegacyServiceIntents extends ShadowContextImpl {

    @Implementation
    @Override
    protected void validateServiceIntent(Intent service) {
        // targetSdkVersion 19: implicit service intents are allowed
    }
}

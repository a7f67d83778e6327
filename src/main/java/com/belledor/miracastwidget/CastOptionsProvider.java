/*
 * Supplies the Cast framework with its configuration: options that name the receiver application
 * by a fixed id string, and no additional session providers beyond those the framework creates
 * itself.
 */
package com.belledor.miracastwidget;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;

import java.util.List;

public class CastOptionsProvider implements OptionsProvider {
    @Override
    public CastOptions getCastOptions(Context context) {
        return new CastOptions.Builder().setReceiverApplicationId("RECEIVER_APP_ID").build();
    }
    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        return null;
    }
}

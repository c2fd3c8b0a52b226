/*
 * Builds the client object for the Plus API. It casts the caller's options to Plus.PlusOptions and
 * substitutes defaults when none are given. It then packs the client settings, the app's package
 * name and the options list into a zzn, which is passed with both connection callbacks to a new
 * zzh.
 */
package com.google.android.gms.plus;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.zzq;
import com.google.android.gms.common.util.zzs;
import com.google.android.gms.plus.internal.PlusCommonExtras;
import com.google.android.gms.plus.internal.zzh;
import com.google.android.gms.plus.internal.zzn;

final class zzc
  extends Api.zza
{
  @Override
  public final int a()
  {
    return 2;
  }
  
  @Override
  public final Api.zze a(Context context, Looper looper, zzq clientSettings, Object options, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener connectionFailedListener)
  {
    options = (Plus.PlusOptions)options;
    if (options == null) {
      // A null options object is replaced with default Plus.PlusOptions so that the read of its a
      // field below cannot fail.
      options = new Plus.PlusOptions();
    }
    for (;;)
    {
      // The options' a list is copied into a String array and paired with an empty array, and the
      // package name fills two slots; the loop returns on its first pass.
      return new zzh(context, looper, clientSettings, new zzn(clientSettings.c().name, zzs.a(clientSettings.e()), ((Plus.PlusOptions)options).a.toArray(new String[0]), new String[0], context.getPackageName(), context.getPackageName(), null, new PlusCommonExtras()), connectionCallbacks, connectionFailedListener);
    }
  }
}

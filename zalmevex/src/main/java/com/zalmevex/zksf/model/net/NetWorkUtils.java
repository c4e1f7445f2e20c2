/*
 * Reports whether the device currently has an available active network, returning false for a null
 * context, a missing ConnectivityManager or no active network.
 */
package com.zalmevex.zksf.model.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtils {
  public static boolean getNetworkInfo(Context context){
      boolean isNetwork = false;
      if(context !=null){
          ConnectivityManager cManager= (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
          if(cManager !=null){
              NetworkInfo networkInfo = cManager.getActiveNetworkInfo();
              // Both checks are needed: getActiveNetworkInfo returns null when no network is
              // active, and a non-null network may still be unavailable.
              if(networkInfo !=null &&networkInfo.isAvailable()){
                  isNetwork=true;
              }
          }
      }
      return isNetwork;
  }

}

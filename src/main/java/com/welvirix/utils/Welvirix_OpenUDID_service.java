package com.welvirix.utils;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

/**
 * Service to provide the stored OpenUDID using a binder interface.
 * The reply echoes the received integer followed by the stored OpenUDID.
 * 
 */

public class Welvirix_OpenUDID_service extends Service {
    /* (non-Javadoc)
    * @see android.app.Service#onBind(android.content.Intent)
    */
   @Override
   public IBinder onBind(Intent intent) {
           return new Binder() {

                          @Override
                          public boolean onTransact(int code, Parcel data, Parcel reply, int flags){
                                 SharedPreferences preferences = Welvirix_OpenUDID_service.this.getSharedPreferences("openudid_prefs", MODE_PRIVATE);

                                 reply.writeInt(data.readInt());
                                 reply.writeString(preferences.getString("openudid",null));
                                 return true;
                          }
           };

   }

}

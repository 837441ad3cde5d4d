// Stand-in for the Play Store billing service (intent "com.android.vending.billing.InAppBillingService.BIND",
// package com.android.vending): it answers UNPAID - nothing owned, and the user cannot pay.
// Only a test may subclass Unpaid (or Stub) to answer otherwise.
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;

public class StubBillingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return new Unpaid();
    }

    public static class Unpaid extends IInAppBillingService.Stub {
        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle owned = new Bundle();
            owned.putInt("RESPONSE_CODE", 0);
            owned.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
            owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
            owned.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
            return owned;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 3); // BILLING_UNAVAILABLE
            return answer;
        }
    }
}

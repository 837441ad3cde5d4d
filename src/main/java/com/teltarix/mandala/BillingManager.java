/*
 * Buys and restores in-app items through the billing service's AIDL interface, with each request
 * run on an AsyncTask background thread. restorePurchases asks the service for owned "inapp"
 * items, unlocks each one in the ColoringBookProvider and sets an "anypurchase" flag in the
 * "flores" preferences. purchase requests a buy intent for one item, stores a generated key under
 * that item's name in the same preferences, and launches the purchase flow from the context, which
 * must be an Activity.
 */
package com.teltarix.mandala;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;

import app.util.RandomStringGenerator;

import com.android.vending.billing.IInAppBillingService;

import com.teltarix.mandala.theme.ColoringBookProvider;

import java.util.ArrayList;

public class BillingManager {
  /**
   * May be null, in which case both tasks return at once without contacting the billing service.
   */
  IInAppBillingService billingService;
  Context context;
  ColoringBookProvider inventory;
  public BillingManager(Context context, IInAppBillingService billingService,
                        ColoringBookProvider inventory) {

    this.billingService = billingService;
    this.context = context;
    this.inventory = inventory;
  }
  public void restorePurchases() {

   // The task reads no parameters, so the empty string only satisfies execute.
   new QueryPurchasesTask().execute("");

  }
  public void purchase(String itemName) {
    new PurchaseTask().execute(itemName);
  }
  private class QueryPurchasesTask extends AsyncTask<String,Void,String> {
    @Override
    protected String doInBackground(String... params) {
      IInAppBillingService service = billingService;
      if (service==null) return null;
      try {

        // Uses billing API version 3 and a null continuation token, and no further page of results
        // is requested.
        Bundle ownedItems = service.getPurchases(3,
          context.getPackageName(),"inapp",null);

          int response = ownedItems.getInt("RESPONSE_CODE");
          // Zero is the billing success code; for any other code nothing is unlocked or recorded.
          if (response == 0) {
              ArrayList<String> ownedSkus =
                      ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
              ArrayList<String>  purchaseDataList =
                      ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
              ArrayList<String>  signatureList =
                      ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

              // The three lists are parallel, so the item, data and signature at index i belong to
              // one purchase.
              for (int i = 0; i < purchaseDataList.size(); ++i) {
                  String purchaseData = purchaseDataList.get(i);
                  String signature = signatureList.get(i);
                  String sku = ownedSkus.get(i);
                  inventory.unlockBook(sku);
                  // The flag is set once per owned item, so with zero owned items it stays
                  // unchanged.
                  SharedPreferences prooftable = context.getSharedPreferences("flores", Context.MODE_PRIVATE);
                  SharedPreferences.Editor editor = prooftable.edit();
                  editor.putBoolean("anypurchase",true);
                  editor.apply();
              }
          }
      } catch (RemoteException e) {
        e.printStackTrace();
      }
      return null;
    }

    @Override
    protected void onPostExecute(String string) {
    }

    @Override
    protected void onProgressUpdate(Void... values) {
      super.onProgressUpdate(values);
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }
  }
  private class PurchaseTask extends AsyncTask<String,Void,String> {
    @Override
    protected String doInBackground(String... params) {
      // The first parameter is the item identifier passed to purchase.
      String itemName=params[0];
      IInAppBillingService service = billingService;
      if (service==null) return null;
      try {

        RandomStringGenerator gen=new RandomStringGenerator(36);
        String key=gen.nextString();
        // The generated key is sent as the developer payload for this purchase request.
        Bundle buyIntentBundle= service.getBuyIntent(3,context.getPackageName(),itemName, "inapp", key);
        int response = buyIntentBundle.getInt("RESPONSE_CODE");
        if (response == 0) {
          SharedPreferences prooftable = context.getSharedPreferences("flores", Context.MODE_PRIVATE);
          SharedPreferences.Editor editor = prooftable.edit();
          // The key is stored under the item name, so a later purchase of the same item replaces
          // it.
          editor.putString(itemName,key);
          editor.apply();

          // The context is cast to Activity, so constructing the manager with any other context
          // makes this cast throw; the result arrives in that activity with request code 1001.
          PendingIntent pendingIntent = buyIntentBundle.getParcelable(
                  "BUY_INTENT");
          ((Activity) context).startIntentSenderForResult(pendingIntent.getIntentSender(),
                  1001, new Intent(), 0, 0, 0);
        }
      } catch (RemoteException e) {
        // Failures are only printed; the caller gets no signal that the purchase did not start.
        e.printStackTrace();
      } catch (IntentSender.SendIntentException e) {
        e.printStackTrace();
      }
      return null;
    }

    @Override
    protected void onPostExecute(String string) {
    }

    @Override
    protected void onProgressUpdate(Void... values) {
      super.onProgressUpdate(values);
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }
  }
}

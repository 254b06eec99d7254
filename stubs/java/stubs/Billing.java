/*
 * Stand-in for the store's in-app billing service, which can't be had here. It answers unpaid:
 * a purchase is owned only once a test's own call has added it.
 */
package stubs;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class Billing {
  public static final int RESULT_OK = 0;
  public static final int RESULT_ITEM_NOT_OWNED = 8;
  private static final Set<String> purchases = Collections.synchronizedSet(new HashSet<String>());

  public static void addPurchase(String purchaseToken) {
    purchases.add(purchaseToken);
  }

  public static int consumePurchase(String packageName, String purchaseToken) {
    return purchases.remove(purchaseToken) ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
  }
}

/* Stand-in for the billing library's purchase details (see PurchaseProcessor). */
package billing.inapp.purchase.library.core;

public class PurchaseRecord {
}

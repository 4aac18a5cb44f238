package billing;

/**
 * Stand-in for the payment service that donations, the membership, service bills and paid link
 * cards hand their payments to.
 * No payment service can be had here, so every payment answers unpaid; only a test's own call
 * to {@link #answerPaidForTest} changes that. Nothing in the app calls that method.
 */
public final class Billing {
    /** Told the payment's outcome. */
    public interface Callback {
        void onResult(boolean paid);
    }

    private static volatile boolean answerPaid;

    private Billing() {
    }

    /** For tests only: the answer that later payments get. */
    public static void answerPaidForTest(boolean paid) {
        answerPaid = paid;
    }

    /** Asks for a payment of amount (yuan, as typed) for an item; the outcome reaches the callback. */
    public static void pay(String item, String amount, Callback callback) {
        callback.onResult(answerPaid);
    }
}

// Stand-in for the app store that Atsiskaitymai asks for the payment. No store is reached here:
// it always answers unpaid, and only a test's own call to setPaid changes that.
package appstore;

public class AppStore {

	private static boolean paid;

	// asks the store to take the payment; true when it is paid
	public static boolean buy() {
		return paid;
	}

	public static void setPaid(boolean paid) {
		AppStore.paid = paid;
	}
}

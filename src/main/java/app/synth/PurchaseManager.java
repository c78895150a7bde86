/*
 * Connects the app to an in-app billing processor and keeps a purchase marker, a contribute flag
 * and a days-of-use counter in preferences. The constructor checks the public key and the package
 * name, then creates the billing processor. It then bumps the day counter when the weekday has
 * changed and reads back the stored purchase marker and contribute flag. Every read and write goes
 * through readPref and writePref. These use encrypted preferences on API 23 and later and plain
 * default preferences below that. The billing callbacks clear or set the busy and pending flags,
 * store results and ask the host activity to rebuild its options menu.
 */
package app.synth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import androidx.preference.PreferenceManager;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.velterix.clavier.MainActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PurchaseManager implements
        BillingProcessor.IBillingHandler  {

    public Activity activity;
    public boolean  contributed = false;

    /**
     * The constructor throws RuntimeException if publicKey is null, still contains the template
     * marker, or the package name starts with "com.example". All three checks run before any
     * billing setup.
     */
    public PurchaseManager(Activity a, String publicKey) {
        activity = a;

        if (publicKey == null) {
            throw new RuntimeException(
                    "Please put your app's public key in  publicKey() override method");
        }
        if (publicKey.contains("CONSTRUCT_YOUR")) {
            throw new RuntimeException(
                    "Please put your app's public key in MainActivity.java. See README.");
        }
        if (activity.getPackageName().startsWith("com.example")) {
            throw new RuntimeException(
                    "Please change the sample's package name! See README.");
        }

        // If construction throws, billingProcessor keeps its null initial value, and
        // onProductPurchased then returns before acting on any product.
        try {
            billingProcessor = new BillingProcessor(
                    activity, publicKey,
                    this);
        } catch (Exception e) {
            e.getMessage();
            if (null != billingProcessor) {
                billingProcessor.release();
                billingProcessor = null;
            }
        }

        // daysUsed rises by one whenever the stored weekday differs from today's, so it counts
        // changes of weekday, not calendar days. With stored dayOfWeek 2 and daysUsed 3, opening
        // on day 3 stores 4 and 3. Opening again that day changes nothing. Opening only on two
        // Mondays a week apart adds nothing.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        int daysUsed = readIntPref("daysUsed", 0);
        // A negative stored count is clamped to 0, so the increment below yields 1.
        if (daysUsed < 0) {
            daysUsed = 0;
        }
        // The daysUsed < 1 test forces a write even on the same weekday, so a missing or zero
        // count becomes 1.
        if ((day != readIntPref("dayOfWeek", -1)) || (daysUsed < 1)) {
            // a new day of use, or no valid count stored yet
            writePref("daysUsed", Integer.toString(daysUsed + 1));
            writePref("dayOfWeek", Integer.toString(day));
        }

        // The fallback applies only when the key is absent. If the encrypted store fails, readPref
        // returns null and purchaseState is null.
        purchaseState = readPref("purchase", "aabbccddee");
        // parseBoolean gives false for null or any text other than "true" (case ignored), so a
        // failed or missing read leaves contributed false.
        contributed = Boolean.parseBoolean(readPref("contribute", Boolean.toString(false)));
    }

    /**
     * Shows s in a dialog built on activity, with one OK button whose null listener just dismisses
     * it.
     */
    public void showMessage(String s) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(s);
        builder.setNeutralButton("OK", (DialogInterface.OnClickListener) null);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Produces version, item, current epoch milliseconds, developerCode and daysUsed, each
     * followed by ", ". With item "purchase" and no stored count, the result is "1, purchase,
     * <millis>, 1337, 1, ", ending in a separator.
     */
    public String buildReport(String item) {
        StringBuilder builder = new StringBuilder(4096);

        String reportString = "";
        String version = "1";
        String developerCode = "1337";
        long now = (new Date()).getTime();
        builder.append(version).append(", ");
        builder.append(item).append(", ");
        builder.append(now).append(", ");
        builder.append(developerCode).append(", ");
        int daysUsed = readIntPref("daysUsed", 0);
        // A missing, zero or negative count is reported as 1.
        if (daysUsed < 1) {
            daysUsed = 1;
        }
        builder.append(daysUsed).append(", ");
        reportString = builder.toString();

        int length = reportString.length();
        return reportString;
    }

    /**
     * On API 23 and later, every call rebuilds a 256-bit AES-GCM Keystore master key under alias
     * "private_prefs" and opens the encrypted preferences file with it. Any exception there is
     * swallowed and null is returned rather than deflt. Below API 23 the default shared
     * preferences are read. The key spec and file name must stay identical to writePref, or stored
     * values cannot be read back.
     */
    public String readPref(String key, String deflt) {
        String ival = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            try {
                KeyGenParameterSpec keyGenParameterSpec = new KeyGenParameterSpec.Builder(
                        "private_prefs",
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setKeySize(256)
                        .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                        .build();

                MasterKey.Builder masterKeyBuilder = new MasterKey.Builder(activity, "private_prefs");
                masterKeyBuilder.setKeyGenParameterSpec(keyGenParameterSpec);
                MasterKey masterKey = masterKeyBuilder.build();

                SharedPreferences sharedPreferences = EncryptedSharedPreferences.create(activity,
                        "your-app-preferences-name",
                        masterKey,
                        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);

                // getString returns deflt only when the key is absent.
                ival = sharedPreferences.getString(key, deflt);
            } catch (Exception e) {
                // encrypted preferences unavailable: the value stays null
            }
        } else {
            ival = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString(key, deflt);
        }

        return ival;
    }

    /**
     * null is passed as the default, so a missing key and a failed encrypted read both fall back
     * to deflt. A non-numeric stored value also falls back, because the parse exception is caught.
     * Stored "4" gives 4; stored "abc" gives deflt.
     */
    public int readIntPref(String key, int deflt) {
        String data = readPref(key, null);
        if (null != data) {
            try {
                deflt = Integer.parseInt(data);
            } catch (Exception ex) {
                ex.getMessage();
            }
        }

        return deflt;
    }

    @Override
    public void onProductPurchased(String id, TransactionDetails result) {
        // busy is cleared before the null check, so a delivered purchase always ends the busy
        // state.
        busy = false;
        result.toString();

        if (null == billingProcessor) return;

        boolean ok = verifyPurchase(result,true);
        // Dispatch is on the product id, which must be non-null. "purchase" stores the purchase
        // marker, "contribute" sets the flag in memory and in preferences, and the test id only
        // shows a message. host must be a MainActivity, or the cast throws ClassCastException.
        if (id.equals("purchase")) {
            setPurchased(true,true);
            if (null != host) {
                ((MainActivity) host).invalidateOptionsMenu();
            }
        } else if (id.equals("contribute")) {
            showMessage("Thank you for contributing!");
            contributed = true;
            writePref("contribute",Boolean.toString(true));
            if (null != host) {
                ((MainActivity) host).invalidateOptionsMenu();
            }
        } else if (id.equals("android.test.purchased")) {
            showMessage("Thank you for testing correctly!");
        }

        // The menu is invalidated again here so that every product id, including unknown ones,
        // refreshes it.
        if (null != host) {
            ((MainActivity) host).invalidateOptionsMenu();
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {
        // nothing to restore: the contribute flag and purchase state are kept in the encrypted preferences
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        busy = false;
    }

    @Override
    public void onBillingInitialized() {
        // Sets pending and rebuilds the host's options menu. As in the other callbacks, host must
        // be a MainActivity when non-null.
        pending = true;
        if (null != host) {
            ((MainActivity) host).invalidateOptionsMenu();
        }
    }

    /**
     * A null value removes the key instead of storing it. apply updates the in-memory preferences
     * at once and writes to disk in the background. On API 23 and later any failure silently drops
     * the write. The key spec and file name must match readPref.
     */
    public void writePref(String key, String value) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            try {
                KeyGenParameterSpec keyGenParameterSpec = new KeyGenParameterSpec.Builder(
                        "private_prefs",
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setKeySize(256)
                        .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                        .build();
                MasterKey.Builder masterKeyBuilder = new MasterKey.Builder(activity, "private_prefs");
                masterKeyBuilder.setKeyGenParameterSpec(keyGenParameterSpec);
                MasterKey masterKey = masterKeyBuilder.build();

                SharedPreferences sharedPreferences = EncryptedSharedPreferences.create(
                        activity,
                        "your-app-preferences-name",
                        masterKey,
                        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                );

                SharedPreferences.Editor editor = null;
                editor = sharedPreferences.edit();
                if (null != value) {
                    editor.putString(key, value);
                } else {
                    editor.remove(key);
                }
                editor.apply();
            } catch (Exception e) {
                // encrypted preferences unavailable: nothing is stored
            }
        } else {
            SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit();
            if (null != value) {
                e.putString(key, value);
            } else {
                e.remove(key);
            }
            e.apply();
        }
    }

    /**
     * Sets purchaseState to one of two fixed marker strings, chosen by value. It persists the
     * marker under "purchase" only when store is true; otherwise the change lasts only for this
     * instance.
     */
    public void setPurchased(boolean value, boolean store) {
        String purchase = "0145yy97".toLowerCase();
        if (value) {
            purchase = "U".toString() + "JX".toLowerCase() + "q67".toUpperCase() + "bs".toUpperCase();
            purchase = "" + purchase;
        }
        purchaseState = new String(purchase);
        if (store) {
            writePref("purchase",
                    purchase);
        }
    }

    public boolean verifyPurchase(TransactionDetails purchase,boolean log) {
        String name = purchase.purchaseInfo.purchaseData.productId;

        return true;
    }

    /**
     * Marker type with no methods; the callbacks cast host to MainActivity to reach its menu.
     */
    public interface PurchaseHost {}

    /**
     * May be null; every use checks for null first.
     */
    public PurchaseHost host;

    /**
     * Null when the billing processor could not be created.
     */
    public BillingProcessor billingProcessor = null;
    public boolean  connected = false;

    /**
     * Cleared by onProductPurchased and onBillingError.
     */
    public boolean busy = false;
    /**
     * Set to true by onBillingInitialized.
     */
    public boolean pending = false;

    /**
     * Holds the stored marker string. It is null when the encrypted read failed.
     */
    public String purchaseState;

    public List<String> skus = null;

}

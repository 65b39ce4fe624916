package subscription;

import android.content.Context;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.melvovio.isubway.advertising.AdManager;
import com.melvovio.isubway.advertising.BlendedInterstitialManager;
import com.melvovio.isubway.onboarding.OnboardingManager;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Map;

import ads.AdStateTracker;
import remoteconfig.RemoteConfig;

/**
 * Test helpers for billing and ads: clears the process-wide state tests leave behind, adds
 * a purchase signed with a key made for the test, and sets remote-config values.
 */
public final class MoneyState {

    public static void reset() {
        BillingClient.clearTestPurchases();
        if (BillingManager.instance != null && BillingManager.instance.billingClient != null) {
            BillingManager.instance.billingClient.endConnection();
        }
        BillingManager.instance = null;
        AdManager.instance = null;
        AdManager.adsRemoved = false;
        AdManager.setupDone = false;
        AdManager.adLoadListener = null;
        AdStateTracker.getInstance().adsRemoved = false;
        AdStateTracker.getInstance().listeners.clear();
        BlendedInterstitialManager.instance = null;
        OnboardingManager.getInstance().inProgress = false;
        // Puts the app's remote-config defaults back into the stand-in (the app's first
        // getInstance would put them over a test's values)
        RemoteConfig.getInstance();
        new RemoteConfig();
    }

    /**
     * Puts one remote-config value over the app's own defaults (the stand-in has no server to
     * fetch from, and setDefaultsAsync replaces every default); reset puts the defaults back.
     */
    @SuppressWarnings("unchecked")
    public static void remote(String key, Object value) throws ReflectiveOperationException {
        RemoteConfig.getInstance();
        Field defaults = FirebaseRemoteConfig.class.getDeclaredField("defaults");
        defaults.setAccessible(true);
        ((Map<String, Object>) defaults.get(FirebaseRemoteConfig.getInstance())).put(key, value);
    }

    /** Gives billing a key made here, and adds a purchase of productId signed with it. */
    public static void addSignedPurchase(Context context, String productId) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        String publicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        BillingManager.init(context, Base64.encodeToString(publicKey.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        BillingClient.addTestPurchase(productId, json -> {
            try {
                Signature signer = Signature.getInstance("SHA1withRSA");
                signer.initSign(keys.getPrivate());
                signer.update(json.getBytes(StandardCharsets.UTF_8));
                return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }
}

package ad.bridge;

import android.content.Context;

import com.iab.omid.library.adcolony.Omid;
import com.iab.omid.library.adcolony.adsession.Partner;

/**
 * The action code picks the work. 0 activates Omid and creates the partner. 1 builds and queues
 * the launch request. 2 starts action 1 on a new thread when debug is enabled. Any other value
 * flushes the worker queue.
 */
public final class AdSessionTask implements Runnable {
    public AdSessionTask(AdController param, int param2) {
        action = param2;
        target = param;
    }

    public final int action;
    public final AdController target;

    @Override
    public void run() {
        switch (action){
            case 0:
                AdController controller = this.target;
                Context context = AdColonyGlobals.AdSdk.context;
                // Activation is tried only when a context exists and only until it succeeds. A
                // failure leaves the flag false, so a later run tries again.
                if (!controller.omidActivated && context != null) {
                    try {
                        Omid
                                .activate(context.getApplicationContext());
                        controller.omidActivated = true;
                    } catch (IllegalArgumentException e) {
                        StringUtils.instance.log(
                                "IllegalArgumentException when activating Omid",
                                0,
                                0,
                                true
                        );
                        controller.omidActivated = false;
                    }
                }
                // The partner is created once and only after activation. If creation fails,
                // clearing the flag makes the next run activate again before retrying.
                if (controller.omidActivated && controller.omidPartner == null) {
                    try {
                        controller.omidPartner = Partner
                                .createPartner("AdColony", "4.8.0");
                    } catch (IllegalArgumentException e) {
                        StringUtils.instance.log(
                                "IllegalArgumentException when creating Omid Partner",
                                0,
                                0,
                                true
                        );
                        controller.omidActivated = false;
                    }
                }
                break;
            case 1:
                AdController my =  this.target;
                JsonObject request = new JsonObject();
                com.bumptech.glide.c_2.i(request, "url", AdController.launchUrl);
                com.bumptech.glide.c_2.i(request, "content_type", "application/json");
                DeviceInfo deviceInfo = my.getDeviceInfo();
                JsonObject jsonObject;
                fetch: {
                    // fresh metadata is fetched when allowed; any failure falls back to the stored one
                    if (!deviceInfo.dataSource.disabled) {
                        try {
                            // Any exception from the call or the cast ends in the empty catch, so
                            // the stored launch metadata below is used.
                            jsonObject = com.bumptech.glide.c_2.e(deviceInfo.getBaseMetadata(), (JsonObject) new MetadataFetchTask(
                                    deviceInfo,
                                    2000L,
                                    0
                            ).call());
                            jsonObject.markAs("launch_metadata");
                            // Leaves the block so the fallback below does not overwrite the
                            // fetched metadata.
                            break fetch;
                        } catch (Exception e) {
                        }
                    }
                    jsonObject = com.bumptech.glide.c_2.e(deviceInfo.getBaseMetadata(), deviceInfo.getLaunchMetadata());
                    jsonObject.markAs("launch_metadata");
                }
                com.bumptech.glide.c_2.i(request, "content", jsonObject.toString());
                com.bumptech.glide.c_2.i(request, "url", AdController.launchUrl);
                if (my.dictionariesEnabled) {
                    JsonObject mapping = new JsonObject();
                    com.bumptech.glide.c_2.i(mapping, "request", "la-req-01");
                    com.bumptech.glide.c_2.i(mapping, "response", "la-res-01");
                    com.bumptech.glide.c_2.h(request, "dictionaries_mapping", mapping);
                }
                my.requestQueue.enqueue(
                        new ServiceRequest(
                                new Message2(0, request, "WebServices.post"),
                                new ResponseHandler(this, 4)
                        )
                );
                break;
            case 2:
                if (AdColonyGlobals.AdSdk.getSettings().getPolicy().debugEnabled) {
                    AdController owner = this.target;
                    owner.getClass();
                    // Action 1 builds the request on its own thread, so this run does not wait for
                    // it.
                    new Thread(new AdSessionTask(owner, 1)).start();
                    return;
                }
                break;
            default:
                MessageQueue queue = this.target.worker;
                queue.flush();
                break;
        }
    }

}

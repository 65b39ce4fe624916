package campaign;

import com.google.internal.firebase.inappmessaging.v1.CampaignProto$VanillaCampaignPayload;
import com.google.protobuf.b6_2;
import com.google.protobuf.k8_2;

/**
 * Built from the VanillaCampaignPayload default instance; it has no fields of its own.
 */
public final class VanillaPayload extends b6_2 implements k8_2 {
    public VanillaPayload() {
        super(CampaignProto$VanillaCampaignPayload.DEFAULT_INSTANCE);
    }
}

package campaign;

import com.google.internal.firebase.inappmessaging.v1.CampaignProto$ExperimentalCampaignPayload;
import com.google.protobuf.b6_2;
import com.google.protobuf.k8_2;

/**
 * Built from the ExperimentalCampaignPayload default instance; it has no fields of its own.
 */
public final class ExperimentalPayload extends b6_2 implements k8_2 {
    public ExperimentalPayload() {
        super(CampaignProto$ExperimentalCampaignPayload.DEFAULT_INSTANCE);
    }
}

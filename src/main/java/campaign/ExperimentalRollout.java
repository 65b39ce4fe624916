package campaign;

import com.google.internal.firebase.inappmessaging.v1.CampaignProto$ExperimentalCampaignRollout;
import com.google.protobuf.b6_2;
import com.google.protobuf.k8_2;

/**
 * Built from the ExperimentalCampaignRollout default instance; it has no fields of its own.
 */
public final class ExperimentalRollout extends b6_2 implements k8_2 {
    public ExperimentalRollout() {
        super(CampaignProto$ExperimentalCampaignRollout.DEFAULT_INSTANCE);
    }
}

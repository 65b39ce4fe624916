package campaign;

import com.google.internal.firebase.inappmessaging.v1.CampaignProto$ThickContent;
import com.google.protobuf.b6_2;

/**
 * Built from the ThickContent default instance; it implements k8_2 through
 * CampaignPayloadOrBuilder.
 */
public final class ThickContent extends b6_2 implements CampaignPayloadOrBuilder {
    public ThickContent() {
        super(CampaignProto$ThickContent.DEFAULT_INSTANCE);
    }
}

package campaign;

import com.google.protobuf.k8_2;

/**
 * Adds no members to k8_2; ThickContent implements it.
 */
public interface CampaignPayloadOrBuilder extends k8_2 {}

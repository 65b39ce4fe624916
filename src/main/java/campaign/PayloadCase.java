package campaign;

/**
 * Tells which payload is set. PAYLOAD_NOT_SET covers the case where neither one is.
 */
public enum PayloadCase {
    VANILLA_PAYLOAD,
    EXPERIMENTAL_PAYLOAD,
    PAYLOAD_NOT_SET
}

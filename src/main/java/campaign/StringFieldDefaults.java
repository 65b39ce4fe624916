package campaign;

import com.google.protobuf.MapEntryLite;
import com.google.protobuf.WireFormat;

public abstract class StringFieldDefaults {
    public static final MapEntryLite defaultStringField;

    static {
        WireFormat.FieldType type = WireFormat.FieldType.STRING;
        // Map entry prototype whose key and value are both STRING, each defaulting to the empty
        // string.
        defaultStringField = MapEntryLite.newDefaultInstance(type, "", type, "");
    }
}

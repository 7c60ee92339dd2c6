package org.jalrenor.primitives;

import lombok.NonNull;
import lombok.Value;

/**
 * A service's id as written in federation configs.
 */
@Value(staticConstructor = "of")
public class ServiceId {

    @NonNull
    String formattedString;

    @Override
    public String toString() {
        return formattedString;
    }
}

/*
 * An immutable licence record built through its builder; any field left unset stays null.
 */
package org.jalrenor.mc.license;

import java.util.Date;

import lombok.Builder;
import lombok.Value;

/**
 * One licence of a JPD.
 */
@Value
@Builder
public class JpdLicense {
    LicenseType type;
    String licensedTo;
    Date validThrough;
    String artifactoryNodeId;
    String hash;
}

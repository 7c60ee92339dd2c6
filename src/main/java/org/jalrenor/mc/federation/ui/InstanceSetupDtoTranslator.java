/*
 * Converts a UI instance DTO into a star-topology InstanceSetup and returns null for null input.
 * The id is parsed into a JpdId only when present, and a malformed id is rethrown as
 * DtoTranslationException. Absent entity types stay null because global is false, and permission
 * filters come from PermissionFiltersDtoTranslator.
 */
package org.jalrenor.mc.federation.ui;

import lombok.experimental.UtilityClass;

import org.jalrenor.mc.federation.star.StarTopologySetup;
import org.jalrenor.primitives.InvalidJpdIdException;
import org.jalrenor.primitives.JpdId;

@UtilityClass
public class InstanceSetupDtoTranslator {
    public static StarTopologySetup.InstanceSetup toServiceObj(InstanceSetupDto dto) {
        return dto == null ? null : new StarTopologySetup.InstanceSetup(
                dto.getId() == null ? null : toJpdId(dto.getId()),
                dto.getName(),
                dto.getCode(),
                dto.getUrl(),
                EntityTypeDtoTranslator.toServiceObj(dto.getEntities(), false),
                PermissionFiltersDtoTranslator.toServiceObj(dto.getPermissionsFilter())
        );
    }

    private static JpdId toJpdId(String id) {
        try {
            return JpdId.of(id);
        } catch (InvalidJpdIdException e) {
            throw new DtoTranslationException(e.getMessage(), e);
        }
    }
}

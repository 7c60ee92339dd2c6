/*
 * Turns a topology DTO into the service-layer setup chosen by its type; a null DTO gives null.
 * Mesh takes the entities, the selected ids parsed as JpdId and the permission filter. Star first
 * copies the shared filter and entities onto every target DTO, then translates the source and
 * targets, so the filter reaches the star setup only through its targets. Any other type throws
 * DtoTranslationException.
 */
package org.jalrenor.mc.federation.ui;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.experimental.UtilityClass;

import org.jalrenor.mc.federation.TopologySetup;
import org.jalrenor.mc.federation.mesh.MeshTopologySetup;
import org.jalrenor.mc.federation.star.StarTopologySetup;
import org.jalrenor.primitives.InvalidJpdIdException;
import org.jalrenor.primitives.JpdId;

@UtilityClass
public final class TopologySetupDtoTranslator {

  public static TopologySetup toServiceObj(TopologySetupDto dto) {
    if (dto == null) {
      return null;
    }

    if (dto.getType().equals(TopologySetupDto.ConfigType.MESH)) {
      return new MeshTopologySetup(
          EntityTypeDtoTranslator.toServiceObj(dto.getEntities(), true),
          dto.getSelected().stream().map(TopologySetupDtoTranslator::toJpdId).collect(Collectors.toSet()),
          PermissionFiltersDtoTranslator.toServiceObj(dto.getPermissionsFilter()));
    } else if (dto.getType().equals(TopologySetupDto.ConfigType.STAR)) {
      // Must run before the targets are translated, since it changes the target DTOs in place and
      // their copies must carry the shared values.
      addPermissionsFilterAndEntitesToTargetIfExist(dto);

      return new StarTopologySetup(
          InstanceSetupDtoTranslator.toServiceObj(dto.getSource()),
          Optional.ofNullable(dto.getTargets()).orElse(List.of()).stream().map(InstanceSetupDtoTranslator::toServiceObj).collect(Collectors.toList()),
          EntityTypeDtoTranslator.toServiceObj(dto.getEntities(), true));
    } else {
      throw new DtoTranslationException(String.format("Unknown topology type %s", dto.getType()));
    }
  }

  /**
   * Overwrites each target's own filter or entities only when the setup-level value is present; an
   * empty entity set leaves the targets' entities unchanged, and null targets mean nothing to
   * update.
   */
  private static void addPermissionsFilterAndEntitesToTargetIfExist(TopologySetupDto dto) {
    Optional.ofNullable(dto.getTargets()).orElse(List.of()).forEach(instanceSetupDto -> {
        if (dto.getPermissionsFilter() != null) {
          instanceSetupDto.setPermissionsFilter(dto.getPermissionsFilter());
        }

        if (dto.getEntities() != null && !dto.getEntities().isEmpty()) {
          instanceSetupDto.setEntities(dto.getEntities());
        }
    });
  }

  /**
   * Wraps the id parse error so callers of the translator catch one exception type, keeping the
   * original message and cause.
   */
  private static JpdId toJpdId(String id) {
    try {
      return JpdId.of(id);
    } catch (InvalidJpdIdException e) {
      throw new DtoTranslationException(e.getMessage(), e);
    }
  }
}

/*
 * Checks bean validation of TopologySetupDto through TopologySetupDtoValidator, and its
 * translation to StarTopologySetup by TopologySetupDtoTranslator. mesh() and star() build minimal
 * setups that each case breaks in one or two ways. A broken setup must yield exactly two violation
 * messages, one of them the expected rule, so where two rules are broken the test shows which one
 * the validator checks first.
 */
package org.jalrenor.mc.federation.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.Validation;
import jakarta.validation.Validator;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.jalrenor.mc.federation.EntityType;
import org.jalrenor.mc.federation.PermissionFilters;
import org.jalrenor.mc.federation.star.StarTopologySetup;
import org.jalrenor.primitives.JpdId;
import org.junit.jupiter.api.Test;

class TopologySetupDtoTest {

    private static final Validator VALIDATOR = Validation.buildDefaultValidatorFactory().getValidator();
    private static final InstanceSetupDto JPD1 = InstanceSetupDto.builder().id("JPD-1").name("jpd1").build();
    private static final PermissionsFilterDto INCLUDE_A = new PermissionsFilterDto(List.of("a"), List.of());

    @Test
    void validatorReportsTheFirstRuleThatASetupBreaks() {
        // A star with only a source is valid, as is a mesh with one entity and two selected ids.
        assertEquals(Set.of(), violations(TopologySetupDto.builder().type(TopologySetupDto.ConfigType.STAR).source(JPD1).build()));
        assertEquals(Set.of(), violations(mesh().selectedId("JPD-1").selectedId("JPD-2").build()));

        assertInvalid(TopologySetupDto.builder().source(JPD1), TopologySetupDtoValidator.TYPE_MAY_NOT_BE_NULL);
        // The mesh has both a source and no entities, yet the property rule is reported, so it is
        // checked before entities.
        assertInvalid(mesh().source(JPD1).clearEntities(), TopologySetupDtoValidator.INVALID_PROPERTY_FOR_MESH_CONFIGURATION);
        // With no entities and a target, the entities rule wins over the target rule.
        assertInvalid(mesh().clearEntities().target(JPD1), TopologySetupDtoValidator.ENTITIES_ARE_MANDATORY);
        assertInvalid(mesh().target(JPD1), TopologySetupDtoValidator.INVALID_PROPERTY_FOR_MESH_CONFIGURATION);
        // A mesh needs more than one selected id.
        assertInvalid(mesh().selectedId("JPD-1"), TopologySetupDtoValidator.TARGET_SERVICES_ARE_MANDATORY);
        // A missing source is reported although selectedId also breaks the star rule.
        assertInvalid(star().source(null).selectedId("JPD-1"), TopologySetupDtoValidator.SOURCE_SERVICE_IS_MANDATORY);
        // The first target has no id; the second has the source's id, which triggers the rule.
        assertInvalid(star().target(InstanceSetupDto.builder().build()).target(InstanceSetupDto.builder().id("JPD-1").build())
                .selectedId("JPD-2"), TopologySetupDtoValidator.TARGET_SERVICES_CANNOT_CONTAIN_THE_SOURCE);
        // A star may not carry selected ids.
        assertInvalid(star().selectedId("JPD-2"), TopologySetupDtoValidator.INVALID_PROPERTY_FOR_STAR_CONFIGURATION);
    }

    @Test
    void translatorPushesTheSharedFilterAndEntitiesDownToStarTargets() {
        InstanceSetupDto target = InstanceSetupDto.builder().id("JPD-2").name("jpd2")
                .entities(EntityTypeDto.newSet(EntityTypeDto.GROUPS)).build();
        // The shared USERS type and filter replace the target's own GROUPS and empty filter.
        StarTopologySetup star = (StarTopologySetup) TopologySetupDtoTranslator.toServiceObj(star().target(target)
                .entity(EntityTypeDto.USERS).permissionsFilter(INCLUDE_A).build());

        StarTopologySetup.InstanceSetup translated = star.getTargets().get(0);
        assertEquals(EntityType.newSet(EntityType.USERS), translated.getEntities());
        assertEquals(new PermissionFilters(PermissionFilters.newPatterns("a"), PermissionFilters.newPatterns()),
                translated.getPermissionsFilter());
        // "JPD-2" is parsed into JpdId 2.
        assertEquals(JpdId.of(2), translated.getId());
        assertEquals(EntityType.newSet(EntityType.USERS), star.getEntities());

        // Without shared entities, the target keeps its own GROUPS.
        StarTopologySetup unshared = (StarTopologySetup) TopologySetupDtoTranslator.toServiceObj(star()
                .target(InstanceSetupDto.builder().id("JPD-2").entities(EntityTypeDto.newSet(EntityTypeDto.GROUPS)).build()).build());
        assertEquals(EntityType.newSet(EntityType.GROUPS), unshared.getTargets().get(0).getEntities());

        // A lower-case "jpd-2" fails translation with DtoTranslationException.
        assertThrows(DtoTranslationException.class, () -> TopologySetupDtoTranslator.toServiceObj(
                mesh().selectedId("JPD-1").selectedId("jpd-2").build()));
    }

    private static TopologySetupDto.TopologySetupDtoBuilder mesh() {
        return TopologySetupDto.builder().type(TopologySetupDto.ConfigType.MESH).entity(EntityTypeDto.USERS);
    }

    private static TopologySetupDto.TopologySetupDtoBuilder star() {
        return TopologySetupDto.builder().type(TopologySetupDto.ConfigType.STAR).source(JPD1);
    }

    private static void assertInvalid(TopologySetupDto.TopologySetupDtoBuilder setup, String message) {
        Set<String> messages = violations(setup.build());
        assertTrue(messages.contains(message), messages::toString);
        // The count must be exactly two, so one more broken rule would fail the case.
        assertEquals(2, messages.size(), messages::toString);
    }

    private static Set<String> violations(TopologySetupDto setup) {
        // Only messages are kept, in a set, so duplicate messages count once.
        return VALIDATOR.validate(setup).stream().map(ConstraintViolation::getMessage).collect(Collectors.toSet());
    }
}

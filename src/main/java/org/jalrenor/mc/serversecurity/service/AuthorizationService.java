package org.jalrenor.mc.serversecurity.service;

import jakarta.ws.rs.ForbiddenException;
import jakarta.ws.rs.NotAuthorizedException;

import org.springframework.security.authentication.AnonymousAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;

/**
 * Decides whether the caller that signed in may use the admin endpoints.
 */
public class AuthorizationService {

    public static final String ADMIN_ROLE = "ROLE_ADMIN";

    /**
     * Throws NotAuthorizedException (401) without an authenticated caller and ForbiddenException
     * (403) when the caller lacks the admin role.
     */
    public void assertAdmin(Authentication authentication) {
        if (authentication == null || !authentication.isAuthenticated()
                || authentication instanceof AnonymousAuthenticationToken) {
            throw new NotAuthorizedException("Basic realm=\"federation\"");
        }
        boolean admin = authentication.getAuthorities().stream()
                .map(GrantedAuthority::getAuthority)
                .anyMatch(ADMIN_ROLE::equals);
        if (!admin) {
            throw new ForbiddenException("Admin role required");
        }
    }
}

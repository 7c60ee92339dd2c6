// Stand-in for the platform's sign-in (HTTP Basic against the one admin account of the settings).
package org.jalrenor.mc.serversecurity;

import jakarta.servlet.Filter;

import org.springframework.security.authentication.ProviderManager;
import org.springframework.security.authentication.dao.DaoAuthenticationProvider;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.provisioning.InMemoryUserDetailsManager;
import org.springframework.security.web.DefaultSecurityFilterChain;
import org.springframework.security.web.FilterChainProxy;
import org.springframework.security.web.authentication.www.BasicAuthenticationFilter;
import org.springframework.security.web.util.matcher.AnyRequestMatcher;

/**
 * Stand-in for the platform's sign-in, which this service does not hold: HTTP Basic against the
 * one admin account of the settings, done by Spring Security's own filter. While a request runs,
 * SecurityContextHolder holds the caller's Authentication; FilterChainProxy clears it after.
 */
public final class BasicSignIn {

    private BasicSignIn() {
    }

    public static Filter filter(String adminName, String adminPassword) {
        DaoAuthenticationProvider provider = new DaoAuthenticationProvider();
        provider.setUserDetailsService(new InMemoryUserDetailsManager(
                User.withUsername(adminName).password("{noop}" + adminPassword).roles("ADMIN").build()));
        BasicAuthenticationFilter basic = new BasicAuthenticationFilter(new ProviderManager(provider));
        return new FilterChainProxy(new DefaultSecurityFilterChain(AnyRequestMatcher.INSTANCE, basic));
    }
}

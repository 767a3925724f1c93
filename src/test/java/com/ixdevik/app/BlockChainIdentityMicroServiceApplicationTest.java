/*
 * Boots the whole Spring application once, checks that its web server has bound a real port, and
 * checks that closing the context deactivates it.
 */
package com.ixdevik.app;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.web.context.WebServerApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;

class BlockChainIdentityMicroServiceApplicationTest {

	@Test
	void startsWithItsWebServerAndCloses() {
		// Port 0 lets the server take any free port, so the test does not collide with a running
		// instance. A port above 0 then proves it actually bound.
		ConfigurableApplicationContext context = SpringApplication
				.run(BlockChainIdentityMicroServiceApplication.class, "--server.port=0");
		assertTrue(((WebServerApplicationContext) context).getWebServer().getPort() > 0);
		context.close();
		assertFalse(context.isActive());
	}
}

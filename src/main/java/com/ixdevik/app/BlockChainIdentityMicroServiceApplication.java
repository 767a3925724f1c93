/*
 * Starts the Spring Boot application and widens component scanning to every package under
 * com.ixdevik, not only com.ixdevik.app.
 */
package com.ixdevik.app;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@SpringBootApplication
@Configuration
@EnableAutoConfiguration
@ComponentScan(basePackages = "com.ixdevik.*")
public class BlockChainIdentityMicroServiceApplication {

	public static void main(String[] args) {
		// Command-line arguments pass through, so Spring properties can be overridden at launch.
		SpringApplication.run(BlockChainIdentityMicroServiceApplication.class, args);
	}

}

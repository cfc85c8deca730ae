/*
 * Starts the Spring Boot application, whose component scan covers this package and its
 * subpackages, where the controllers are.
 */
package ru.elvanix.api_oc;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class ApiOcApplication {
    public static void main(String[] args) {
        SpringApplication.run(ApiOcApplication.class, args);
    }
}

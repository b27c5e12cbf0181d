/*
 * Starts the Spring Boot application, whose component scan picks up the controllers and services
 * under this package.
 */
package com.veldaro.www;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class PrintManagerJavaApplication {

    public static void main(String[] args) {
        SpringApplication.run(PrintManagerJavaApplication.class, args);
    }

}

/*
 * Serves one GET endpoint at /test123 that replies with a fixed text.
 */
package ru.elvanix.api_oc.controller;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
class ApiOcController {

    // curl http://localhost:8080/test123?id_cont=ASD&card_number=2354345435
    @GetMapping("/test123")
    public String MyMethod(@RequestParam(value = "id_cont", required = true) String id_cont,
                           @RequestParam(value = "card_number", required = true) long card_number)
    {
        // The reply never varies, but both parameters are required, so a request missing either
        // one, or with a non-numeric card_number, is rejected during binding before this line
        // runs.
        return "MyMethod OK";
    }
}

/*
 * Answers GET /apps with the list from AppService, passed on unchanged.
 */
package de.braretix.mobile.gateway.app.controller

import de.braretix.mobile.gateway.app.model.local.App
import de.braretix.mobile.gateway.app.service.AppService
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController

/**
 * The apps of the home screen.
 */
@RestController
@RequestMapping("/apps")
class AppController(private val appService: AppService) {

    /**
     * Takes no parameters; the whole list comes from a single service call.
     */
    @GetMapping
    fun getApps(): List<App> = appService.getApps()
}

// Stand-in for the platform's back-end services (toro, auth, drive, news, notifications, people,
// wiki): one program, all state in memory, for local runs of the gateway.
package de.braretix.stub.backend

import org.springframework.boot.autoconfigure.SpringBootApplication
import org.springframework.boot.runApplication

@SpringBootApplication
class StubBackendApplication

fun main(args: Array<String>) {
    runApplication<StubBackendApplication>(*args)
}

// Stand-in for the registrar entry point of Firebase's heartbeat controller that app.components.RegistrarFactory calls:
// the served Firebase libraries have no such member. It builds, from the container it is handed,
// an object of its own, so a caller can tell which registrar built the component.
package com.google.firebase.heartbeatinfo

import com.google.firebase.components.ComponentContainer

class DefaultHeartBeatController(val container: ComponentContainer) {
    companion object {
        @JvmStatic
        fun b(container: ComponentContainer): DefaultHeartBeatController = DefaultHeartBeatController(container)
    }
}

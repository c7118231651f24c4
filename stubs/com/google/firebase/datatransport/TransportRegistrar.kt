// Stand-in for the registrar entry point of Firebase's data transport that app.components.RegistrarFactory calls:
// the served Firebase libraries have no such member. It builds, from the container it is handed,
// an object of its own, so a caller can tell which registrar built the component.
package com.google.firebase.datatransport

import com.google.firebase.components.ComponentContainer

class TransportRegistrar(val container: ComponentContainer) {
    companion object {
        @JvmStatic
        fun a(container: ComponentContainer): TransportRegistrar = TransportRegistrar(container)
    }
}

/*
 * Keeps one shared registry of web view containers by name; set replaces any container already
 * stored under that name, and lookups of unknown names return null.
 */
package com.dralanix.uniwebview

import java.util.HashMap

class ContainerManager {
    companion object {
        val instance = ContainerManager()
    }
    private val containers = HashMap<String, UniWebViewContainer>()

    fun getUniWebViewContainer(name: String) = containers[name]
    fun remove(name: String){
        Logger.instance.debug("Removing web view container from manager: $name")
        containers.remove(name)
    }

    fun set(container: UniWebViewContainer,name: String){
        Logger.instance.debug("Adding web view container to manager: $name")
        containers[name] = container
    }
}

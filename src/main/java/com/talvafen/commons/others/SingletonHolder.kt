/*
 * Caches one instance per argument: getInstance builds it with creator on first request, holding a
 * lock on the map.
 */
package com.talvafen.commons.others

/** Base for a companion object that hands out one lazily created instance per argument. */
open class SingletonHolder<out T, in A>(private val creator: (A) -> T) {
    private val instances = HashMap<A, T>()

    fun getInstance(arg: A): T = synchronized(instances) { instances.getOrPut(arg) { creator(arg) } }
}

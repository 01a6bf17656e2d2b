// Stand-in of the host IDE: an open project and its user data.
package com.intellij.openapi.project

import com.intellij.openapi.util.Key
import java.util.concurrent.ConcurrentHashMap

class Project(val name: String, val isDefault: Boolean = false) {
  private val userData = ConcurrentHashMap<Key<*>, Any>()

  @Suppress("UNCHECKED_CAST")
  fun <T> getUserData(key: Key<T>): T? = userData[key] as T?

  fun <T : Any> putUserData(key: Key<T>, value: T) {
    userData[key] = value
  }
}

/*
 * Reads the JRE build from java.runtime.version on every access, and holds the controller's
 * session.
 */
package com.jetbrains.rdserver.unattendedHost

val jreBuild: String
  get() = System.getProperty("java.runtime.version")

// The connected controller's session, set by the session server; null while no controller is connected.
@Volatile
var controllerSessionOrNull: Any? = null

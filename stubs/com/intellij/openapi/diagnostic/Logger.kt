// Stand-in of the host IDE: its logger, handing on to java.util.logging.
package com.intellij.openapi.diagnostic

class Logger private constructor(private val delegate: java.util.logging.Logger) {
  companion object {
    @JvmStatic
    fun getInstance(cls: Class<*>): Logger = Logger(java.util.logging.Logger.getLogger(cls.name))
  }

  fun info(message: String?) = delegate.info(message)

  fun warn(message: String?) = delegate.warning(message)
}

// Stand-in of the host IDE: the status of one project of the host.
package com.intellij.remoteDev.hostStatus

data class UnattendedHostPerProjectStatus(
  val name: String,
  val projectPath: String,
  val linkToPath: String?,
  val reserved: String?,
  val remoteDevDirectLink: String?,
  val firstValue: String?,
  val secondValue: String?,
  val isControllerConnected: Boolean,
  val secondsSinceLastControllerActivity: Long?,
  val anyProgressRunning: Boolean,
  val users: List<String>,
)
